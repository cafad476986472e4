/*
 * Vertical panel stacking a search field, a list of results, an empty-results message and a footer
 * action bar. The list sits inside a FrameLayout container that shares the weighted middle space
 * with the message, and setEmpty shows exactly one of the two. The empty flag starts false,
 * matching the initial layout with the message hidden and the list shown.
 */
package app.ui.bars;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import kit.ui.core.util.ThemeUtils;
import lib.ui.kit.util.ViewUtils;
import toolkit.ui.lib.builder.ViewBuilder;
import lib.common.android.widget.ActionBarView;

import app.main.graphics.DrawableUtils;
import app.core.common.text.TextStyler;
import app.ui.theme.TextTheme;
import app.main.ui.helper.ScrollUtils;
import mark.via.R;

/**
 * 带输入框的结果列表面板
 */
public class ResultsPanel extends LinearLayout {

    /** RecyclerView */
    public RecyclerView recyclerView;

    /** 容器 */
    public ViewGroup recyclerContainer;

    /** 空结果文本 */
    public TextView emptyView;
    /** EditText */
    public EditText searchInput;
    /** 底部视图 */
    public ActionBarView footer;

    /**
     * 是否为空
     */
    public boolean empty;

    /**
     * 构造函数
     */
    public ResultsPanel(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     */
    public ResultsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     */
    public ResultsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Builds every child before the constructor returns, so the view fields are ready for
        // callers.
        initLayout();
    }

    private RecyclerView createResultsRecycler(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The list fills its container; a vertical LinearLayoutManager and the default item
        // animator are set before the shared list and scroll styles.
        return new ViewBuilder<>(new ResultsRecyclerView(context), layoutParams).apply(view -> {
            view.setLayoutManager(new LinearLayoutManager(view.getContext()));
            view.setItemAnimator(new DefaultItemAnimator());
            ScrollUtils.applyListStyle(view);
            ScrollUtils.applyScrollStyle(view);
        }).build();
    }

    public void setEmpty(boolean empty) {
        // A repeated call with the same value returns early and leaves visibility untouched.
        if (empty == this.empty) {
            return;
        }
        this.empty = empty;
        // The message and the list container swap between VISIBLE and GONE, so whichever shows
        // takes the shared weight-1 space.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private EditText createSearchInput(Context context) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        return new ViewBuilder<>(new EditText(context), layoutParams).paddingStart(ViewUtils.dpToPx(context, 14.0f)).paddingTop(ViewUtils.dpToPx(context, 10.0f)).paddingEnd(ViewUtils.dpToPx(context, 16.0f)).paddingBottom(ViewUtils.dpToPx(context, 10.0f)).background(R.drawable.search_input_background).apply((EditText editText) -> {
            // TextStyler.prepare and finish bracket all the styling calls in between.
            TextStyler.prepare(editText);
            // inputTextSize is taken as pixels.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextTheme.inputTextSize(context));
            editText.setTextColor(ThemeUtils.resolveColor(context, R.attr.colorTextPrimary));
            editText.setHintTextColor(ThemeUtils.resolveColor(context, R.attr.colorInputHint));
            editText.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 12.0f));
            editText.setHint(R.string.search_hint);
            // Plain single-line text with a Done action on the keyboard.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The magnifier icon goes on the start side, 12 dp from the text by the padding set
            // above.
            ViewUtils.setStartDrawable(editText, DrawableUtils.getIcon(context, R.drawable.ic_search_magnify_white_24dp, R.string.menu_search));
            ScrollUtils.applyTextStyle(editText);
            TextStyler.finish(editText);
        }).build();
    }

    /**
     * 初始化 UI
     */
    public final void initLayout() {
        setOrientation(VERTICAL);
        Context context = getContext();
        RecyclerView recyclerView = createResultsRecycler(context);
        this.recyclerView = recyclerView;
        // Height 0 with weight 1 gives the list container the space left after the search field
        // and footer.
        recyclerContainer = new ViewBuilder<>(new FrameLayout(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0)).weight(1.0f).build();
        recyclerContainer.addView(recyclerView);
        searchInput = createSearchInput(context);
        emptyView = ScrollUtils.createEmptyView(context);
        // Same weight as the list container; since setEmpty hides one of them, the visible one
        // fills the middle.
        LayoutParams emptyParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        emptyView.setLayoutParams(emptyParams);
        // Starts hidden to match empty being false.
        emptyView.setVisibility(View.GONE);
        footer = new ViewBuilder<>(new ActionBarView(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)).gravity(Gravity.BOTTOM).build();
        addView(searchInput);
        addView(recyclerContainer);
        addView(emptyView);
        // Added last so the footer sits below the list area.
        addView(footer);
    }
}
