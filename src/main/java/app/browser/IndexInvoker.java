package app.browser;

import i.o.b.l_2;

/**
 * Passes the Integer argument to onIndexSelected; any other type throws ClassCastException.
 */
public final class IndexInvoker implements l_2 {

    public final BrowserTab tab;

    public IndexInvoker(BrowserTab tab) {
        this.tab = tab;
    }

    @Override
    public final Object invoke(Object obj) {
        tab.onIndexSelected((Integer) obj);
        return null;
    }
}
