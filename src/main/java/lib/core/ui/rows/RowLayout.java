/*
 * Builds a list row entirely in code and puts framework ids on its title, subtitle and check box,
 * so holders can find them by id.
 */
package lib.core.ui.rows;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A list row: a title with a subtitle below it, and a check box at the end (hidden until shown).
 */
public class RowLayout extends RelativeLayout {

    public static final int TITLE_ID = android.R.id.title;
    public static final int SUBTITLE_ID = android.R.id.summary;
    public static final int CHECKBOX_ID = android.R.id.checkbox;

    public RowLayout(Context context) {
        super(context);
        // 16dp in pixels; the same value gives half as much vertical padding and a minimum height
        // of three times it, 48dp.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        setMinimumHeight(padding * 3);
        // The check box is added first and pinned to the end edge, so the text block can be placed
        // before it with START_OF.
        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(CHECKBOX_ID);
        // Starts GONE, so it takes no room until it is made visible through its id.
        checkBox.setVisibility(View.GONE);
        LayoutParams boxParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        boxParams.addRule(ALIGN_PARENT_END);
        boxParams.addRule(CENTER_VERTICAL);
        addView(checkBox, boxParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setId(TITLE_ID);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(title);
        TextView subtitle = new TextView(context);
        subtitle.setId(SUBTITLE_ID);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(subtitle);
        // Full width, but START_OF keeps the texts from running under the check box.
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(START_OF, CHECKBOX_ID);
        textParams.addRule(CENTER_VERTICAL);
        addView(texts, textParams);
    }
}
