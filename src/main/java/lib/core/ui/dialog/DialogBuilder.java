/*
 * Collects a dialog's settings in fields and turns them into an AlertDialog only when show is
 * called, or into a ListPopupWindow through showAsDropDown. The list setters share the items,
 * checkedItem, choiceMode, itemIds and itemListener fields. show picks a multi-choice list when
 * setMultiChoiceItems was used, else a single-choice list when choiceMode is 1, else a plain list.
 * Text inputs, a progress spinner and a custom view are stacked in one vertical layout. Button and
 * list callbacks read state back through the dialog field and result().
 */
package lib.core.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fluent dialog builder: every call returns this builder, show() builds and shows the dialog.
 */
public class DialogBuilder {

    /** The positive button's listener: the view clicked and the dialog's inputs and checks. */
    public interface PositiveListener {
        void onClick(View view, DialogResult result);
    }

    /** The negative button's listener. */
    public interface NegativeListener {
        void onClick(View view);
    }

    /** A list entry with its own id, which the item listener gets as its id. */
    public static class MenuItem {
        public final int id;
        public final String title;

        public MenuItem(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /** What the user entered: the input texts and, for a multi-choice list, the checked rows. */
    public static class DialogResult {
        /**
         * One entry per addInput field, in the order the fields were added; an empty array when
         * there are none.
         */
        public String[] values;
        /**
         * Ascending row indexes; stays null unless setMultiChoiceItems was used.
         */
        public int[] checkedItems;
    }

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private String[] items;
    /**
     * The row preselected in a single-choice list; -1 leaves none selected.
     */
    private int checkedItem = -1;
    /**
     * Only the value 1 changes anything: it makes show build a single-choice list.
     */
    private int choiceMode;
    private AdapterView.OnItemClickListener itemListener;
    /**
     * Ids handed to the item listener by position; when null, the listener gets the position
     * itself as the id.
     */
    private long[] itemIds;
    /**
     * The checked state of each row, updated by the dialog's own toggles and read by result();
     * when non-null it makes the list multi-choice whatever choiceMode says.
     */
    private boolean[] multiChecked;
    private final List<EditText> inputs = new ArrayList<>();
    private View view;
    private int positiveText;
    private PositiveListener positiveListener;
    private int negativeText;
    private NegativeListener negativeListener;
    private int neutralText;
    private NegativeListener neutralListener;
    /**
     * A string resource; a nonzero value replaces the message and adds a spinner.
     */
    private int progressMessage;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    /**
     * Built on the first show and kept, so later show calls redisplay the same dialog with what
     * the user entered.
     */
    private AlertDialog dialog;

    private DialogBuilder(Context context) {
        this.context = context;
    }

    public static DialogBuilder with(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder setTitle(int title) {
        return setTitle(context.getString(title));
    }

    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(int message) {
        return setMessage(context.getString(message));
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveButton(int text, PositiveListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(int text, NegativeListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public DialogBuilder setNeutralButton(int text, NegativeListener listener) {
        neutralText = text;
        neutralListener = listener;
        return this;
    }

    public DialogBuilder setSingleChoiceItems(int arrayRes, int checked, AdapterView.OnItemClickListener listener) {
        // Looks the array up in resources, then sets the same state as the String[] version.
        return setSingleChoiceItems(context.getResources().getStringArray(arrayRes), checked, listener);
    }

    public DialogBuilder setSingleChoiceItems(String[] items, int checked, AdapterView.OnItemClickListener listener) {
        choiceMode = 1;
        return setItems(items, checked, listener);
    }

    /** A plain list; a tap calls the listener and closes the dialog. */
    public DialogBuilder setItems(String[] items, AdapterView.OnItemClickListener listener) {
        this.items = items;
        itemListener = listener;
        return this;
    }

    /** A plain list of menu items; the listener's id is the item's id. */
    public DialogBuilder setItems(List<MenuItem> menuItems, AdapterView.OnItemClickListener listener) {
        // Titles and ids go into parallel arrays: items (3, "Copy") and (7, "Share") give titles
        // [Copy, Share] and ids [3, 7], so tapping Share reports id 7.
        String[] titles = new String[menuItems.size()];
        itemIds = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = menuItems.get(i).title;
            itemIds[i] = menuItems.get(i).id;
        }
        return setItems(titles, listener);
    }

    /** Choice mode 1 shows the items as a single-choice list. */
    public DialogBuilder setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        return this;
    }

    public DialogBuilder setItems(String[] items, int checked, AdapterView.OnItemClickListener listener) {
        checkedItem = checked;
        return setItems(items, listener);
    }

    /**
     * Every index in preChecked must be below items.length. No listener is taken: taps only flip
     * multiChecked, which is read back when the positive button builds its result.
     */
    public DialogBuilder setMultiChoiceItems(String[] items, int[] preChecked) {
        this.items = items;
        multiChecked = new boolean[items.length];
        for (int row : preChecked) {
            multiChecked[row] = true;
        }
        return this;
    }

    /** Adds a text field; kind 3 is for a web address, any other kind for plain text. */
    public DialogBuilder addInput(String text, String hint, int kind) {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setInputType(kind == 3 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                : InputType.TYPE_CLASS_TEXT);
        input.setText(text);
        input.setHint(hint);
        inputs.add(input);
        return this;
    }

    public DialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public DialogBuilder setProgressMessage(int message) {
        progressMessage = message;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogBuilder show() {
        // Once the dialog is built, show only redisplays it, and setter calls made since then
        // don't reach it.
        if (dialog != null) {
            dialog.show();
            return this;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (items != null && multiChecked != null) {
            builder.setMultiChoiceItems(items, multiChecked, (d, which, isChecked) -> multiChecked[which] = isChecked);
        } else if (items != null && choiceMode == 1) {
            builder.setSingleChoiceItems(items, checkedItem, (d, which) -> onItemClick(which));
        } else if (items != null) {
            builder.setItems(items, (d, which) -> onItemClick(which));
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 20dp of side padding in pixels: at density 3.0 this is 60 px, and the int cast drops any
        // fraction.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, 0, padding, 0);
        // The resource message set here wins over any setMessage text, because it is applied to
        // the builder later.
        if (progressMessage != 0) {
            builder.setMessage(progressMessage);
            content.addView(new ProgressBar(context));
        }
        for (EditText input : inputs) {
            content.addView(input);
        }
        if (view != null) {
            content.addView(view);
        }
        // The wrapper is attached only when it has children, so a plain message or list dialog
        // gets no empty view below it.
        if (content.getChildCount() > 0) {
            builder.setView(content);
        }
        if (positiveText != 0) {
            // The listener gets the button view and a fresh result; AlertDialog closes itself
            // after this callback returns.
            builder.setPositiveButton(positiveText, (d, which) -> {
                if (positiveListener != null) {
                    // dialog is assigned at create, before any button can be pressed, so it is set
                    // by the time this runs.
                    positiveListener.onClick(dialog.getButton(DialogInterface.BUTTON_POSITIVE), result());
                }
            });
        }
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, (d, which) -> {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                }
            });
        }
        if (neutralText != 0) {
            builder.setNeutralButton(neutralText, (d, which) -> {
                if (neutralListener != null) {
                    neutralListener.onClick(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
                }
            });
        }
        dialog = builder.setCancelable(cancelable).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return this;
    }

    /** Shows the items as a popup list at the anchor. */
    public DialogBuilder showAsDropDown(View anchor) {
        return showAsDropDown(anchor, 0, 0);
    }

    /** Shows the items as a popup list at the anchor, moved by the offsets. */
    public DialogBuilder showAsDropDown(View anchor, int xoff, int yoff) {
        // Uses only items, itemIds and itemListener; title, buttons and the dialog field play no
        // part, and items must be set first.
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setHorizontalOffset(xoff);
        popup.setVerticalOffset(yoff);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The popup closes before the listener runs; the id passed on is the item's own id
            // after setItems(List), otherwise the adapter's id for that row.
            popup.dismiss();
            if (itemListener != null) {
                itemListener.onItemClick(parent, view, position, itemIds != null ? itemIds[position] : id);
            }
        });
        popup.show();
        return this;
    }

    /**
     * Does nothing before the first show.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Serves both single-choice and plain lists, so a single-choice tap also closes the dialog at
     * once. The listener then gets the dialog's ListView, a null row view, the position, and the
     * matching itemIds entry or the position as its id.
     */
    private void onItemClick(int which) {
        dialog.dismiss();
        if (itemListener != null) {
            itemListener.onItemClick(dialog.getListView(), null, which, itemIds != null ? itemIds[which] : which);
        }
    }

    /**
     * Builds a new snapshot each time the positive button is clicked.
     */
    private DialogResult result() {
        DialogResult result = new DialogResult();
        result.values = new String[inputs.size()];
        for (int i = 0; i < result.values.length; i++) {
            result.values[i] = inputs.get(i).getText().toString();
        }
        if (multiChecked != null) {
            // Compacts the checked positions: multiChecked [true, false, true] fills checked as
            // [0, 2, 0] with count 2, and copyOf trims it to [0, 2].
            int count = 0;
            int[] checked = new int[multiChecked.length];
            for (int i = 0; i < multiChecked.length; i++) {
                if (multiChecked[i]) {
                    checked[count++] = i;
                }
            }
            result.checkedItems = Arrays.copyOf(checked, count);
        }
        return result;
    }
}
