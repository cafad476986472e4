/*
 * Kotlin one-argument callback that forwards entered text to BrowserTab.onTextEntered, together
 * with the key, label, value and mode captured at construction.
 */
package app.browser;

import kotlin.jvm.functions.Function1;

public final class TabMessageAction implements Function1<Object, Object> {

    public final BrowserTab tab;
    public final String key;
    public final String label;
    public final String value;
    public final int mode;

    public TabMessageAction(BrowserTab tab, String key, String label, String value, int mode) {
        this.tab = tab;
        this.key = key;
        this.label = label;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object text) {
        // A non-String argument fails the cast with ClassCastException.
        tab.onTextEntered(key, label, value, mode, (String) text);
        return null;
    }
}
