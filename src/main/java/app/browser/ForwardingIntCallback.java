/*
 * Adapts a Kotlin one-argument function to BrowserTab.onIntResult by casting the value to Integer,
 * and returns null.
 */
package app.browser;

import kotlin.jvm.functions.Function1;

public final class ForwardingIntCallback implements Function1<Object, Object> {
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
