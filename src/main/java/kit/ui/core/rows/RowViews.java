/*
 * Builds settings rows in code and fills in their summary line. create returns a horizontal
 * LinearLayout holding a weighted text column with the title and summary, plus a switch after it
 * when asked. Callers find these children by framework ids, so setSummary only works on a view
 * made by create.
 */
package kit.ui.core.rows;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The view of a settings row: title (android.R.id.title), summary (android.R.id.summary) and,
 * for a switch row, a switch (android.R.id.checkbox).
 */
public final class RowViews {

    private RowViews() {
    }

    public static View create(Context context, boolean withSwitch) {
        // 16dp in pixels: at density 2.0 this is 32, giving 32px side padding and 24px top and
        // bottom.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TypedValue background = new TypedValue();
        // Resolves the theme's selectableItemBackground to a drawable resource so the row shows
        // touch feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        row.setBackgroundResource(background.resourceId);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(title);
        TextView summary = new TextView(context);
        summary.setId(android.R.id.summary);
        summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(summary);
        // Width 0 with weight 1 lets the text column take all the width the switch leaves, so the
        // switch stays at the end.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (withSwitch) {
            Switch toggle = new Switch(context);
            toggle.setId(android.R.id.checkbox);
            row.addView(toggle);
        }
        return row;
    }

    public static void setSummary(View row, String summary) {
        TextView view = row.findViewById(android.R.id.summary);
        view.setText(summary);
        // A null or empty summary is hidden with GONE rather than left blank, so the title alone
        // is centred vertically.
        view.setVisibility(summary == null || summary.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
