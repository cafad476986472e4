package app.main.ui.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mark.via.R;

/**
 * Shared looks of icons, texts and lists.
 */
public class ScrollUtils {

    public static void applyIconStyle(ImageView view) {
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /** One line, cut at the end. */
    public static void applyTextStyle(TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    public static void applyTitleStyle(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void setupList(RecyclerView view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** One line, cut at the end. */
    public static void setupText(TextView view) {
        applyTextStyle(view);
    }

    /** The text that stands in for an empty list, centred. */
    public static void setupEmptyView(TextView view) {
        view.setGravity(Gravity.CENTER);
    }

    public static void applyListStyle(RecyclerView view) {
        view.setClipToPadding(false);
    }

    public static void applyScrollStyle(RecyclerView view) {
        view.setVerticalScrollBarEnabled(true);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** Code is not wrapped: long lines scroll sideways. */
    public static void applyCodeMode(EditText editText, boolean code) {
        editText.setHorizontallyScrolling(code);
    }

    public static void styleScrollbar(View view) {
        view.setVerticalScrollBarEnabled(true);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public static void styleOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    /** A smaller, dimmer second line. */
    public static void styleSecondaryText(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setAlpha(0.7f);
    }

    /** A form label: one line. */
    public static void setupLabel(TextView view) {
        view.setSingleLine(true);
    }

    /** A form input: the view scrolls to it when it takes focus. */
    public static void setupInput(EditText input) {
        input.setSelectAllOnFocus(false);
        input.setVerticalScrollBarEnabled(false);
    }

    /** Scrolls a text that is too long for its line while it is selected. */
    public static void enableMarquee(TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setSelected(true);
    }

    public static void setup(ScrollView view) {
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        view.setVerticalScrollBarEnabled(true);
    }

    /** The text that stands in for an empty list. */
    public static TextView createEmptyView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.list_empty);
        return view;
    }
}
