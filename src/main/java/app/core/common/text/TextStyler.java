package app.core.common.text;

import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.theme.TextTheme;

/**
 * Applies the app's text styles to views.
 */
public class TextStyler {

    /** The full-screen editor's text: a little more line spacing, no underline. */
    public static void applyEditorStyle(EditText editText) {
        editText.setLineSpacing(0, 1.2f);
        editText.setBackground(null);
    }

    /** A style from TextTheme: the text size in px. */
    public static void applyTextStyle(TextView view, float style) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, style);
    }

    /** A page's root takes the theme's background colour. */
    public static void applyTheme(View root) {
        root.setBackgroundColor(TextTheme.getBackgroundColor(root.getContext()));
    }

    /** A form input in the theme's text colours. */
    public static void styleInput(EditText input) {
        input.setTextColor(TextTheme.textColor(input.getContext()));
        input.setHintTextColor(TextTheme.labelColor(input.getContext()));
    }

    /** Body text: a little more line spacing. */
    public static void applyDefaults(TextView view) {
        view.setLineSpacing(0, 1.2f);
    }

    /** Links in the theme's accent colour. */
    public static void applyLinkStyle(TextView view) {
        view.setLinkTextColor(TextTheme.linkColor(view.getContext()));
    }

    /** A dialog's text in the theme's text colour. */
    public static void apply(TextView view) {
        view.setTextColor(TextTheme.textColor(view.getContext()));
    }

    /** After a row's look was changed: the body text colour again. */
    public static void restoreStyle(TextView view) {
        view.setTextColor(TextTheme.textColor(view.getContext()));
    }

    /** A button label: the theme's accent colour. */
    public static void style(TextView view) {
        view.setTextColor(TextTheme.highlightColor(view.getContext()));
    }

    /** Before an input is styled: one line. */
    public static void prepare(EditText editText) {
        editText.setSingleLine(true);
    }

    /** After an input is styled: the cursor goes after its text. */
    public static void finish(EditText editText) {
        editText.setSelection(editText.length());
    }
}
