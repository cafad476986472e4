/*
 * Adapts a Kotlin one-argument function to BrowserTab.onBooleanResult by casting the value to
 * Boolean, and returns null.
 */
package app.browser;

import kotlin.jvm.functions.Function1;

public final class BooleanForwarder implements Function1<Object, Object> {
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
