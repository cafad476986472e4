package app.browser;

import i.o.b.l_2;

/**
 * Adapts a one-argument callback to BrowserTab.onBooleanResult. The value must be a Boolean or the
 * cast throws, and the return is always null.
 */
public final class BooleanForwarder implements l_2 {
    public final BrowserTab host;

    public BooleanForwarder(BrowserTab host) {
        this.host = host;
    }

    @Override
    public final Object invoke(Object value) {
        host.onBooleanResult((Boolean) value);
        return null;
    }
}
