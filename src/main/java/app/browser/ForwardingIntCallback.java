package app.browser;

import i.o.b.l_2;

/**
 * Adapts a one-argument callback to BrowserTab.onIntResult. The value must be an Integer or the
 * cast throws, and the return is always null.
 */
public final class ForwardingIntCallback implements l_2 {
    public final BrowserTab host;

    public ForwardingIntCallback(BrowserTab host) {
        this.host = host;
    }

    @Override
    public final Object invoke(Object value) {
        host.onIntResult((Integer) value);
        return null;
    }
}
