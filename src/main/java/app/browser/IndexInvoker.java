/*
 * Adapts a Kotlin one-argument callback to BrowserTab.onIndexSelected, unboxing the argument as an
 * Integer and returning null.
 */
package app.browser;

import kotlin.jvm.functions.Function1;

public final class IndexInvoker implements Function1<Object, Object> {

    public final BrowserTab tab;

    public IndexInvoker(BrowserTab tab) {
        this.tab = tab;
    }

    @Override
    public final Object invoke(Object index) {
        tab.onIndexSelected((Integer) index);
        return null;
    }
}
