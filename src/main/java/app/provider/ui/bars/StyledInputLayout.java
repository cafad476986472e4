package app.provider.ui.bars;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * An input field in a frame that carries the field's background and padding.
 */
public class StyledInputLayout extends FrameLayout {

    private final EditText editText;

    public StyledInputLayout(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setPadding(0, 0, 0, 0);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }
}
