/*
 * Horizontal bar with an optional content slot followed by back, forward, home, a tab counter and
 * menu buttons. Every button and the counter text forward clicks and long clicks to one listener
 * pair set later, so a caller tells them apart by view id. While content is present,
 * updateLayoutWeights, run from onSizeChanged and setContentView, turns the bar width into equal
 * slots, hides back and forward on narrow bars and gives the content the leftover slots as its
 * weight. resetContent removes the content and restores the buttons. The counter shows either a
 * tab count or a position such as 3/15 over a faded icon.
 */
package app.ui.bars;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kit.ui.core.util.ThemeUtils;
import lib.ui.kit.util.ViewUtils;
import toolkit.ui.lib.builder.ViewBuilder;

import app.main.graphics.DrawableUtils;
import app.ui.theme.TextTheme;
import app.main.ui.helper.ScrollUtils;
import mark.via.R;

/**
 * 标签页控制条
 */
public class TabBar extends LinearLayout {

    /** 内容容器视图 id */
    public static final int contentId = View.generateViewId();

    /**
     * The back and forward buttons are the ones updateLayoutWeights hides on narrow bars.
     * resetContent and setAccentColor look them up by these ids.
     */
    public static final int backButtonId = View.generateViewId();
    public static final int forwardButtonId = View.generateViewId();
    /**
     * Home, the counter tab and the menu button stay visible at every width.
     */
    public static final int homeButtonId = View.generateViewId();
    /** 计数标签 id */
    public static final int counterId = View.generateViewId();
    public static final int menuButtonId = View.generateViewId();

    /** 控制条按钮点击监听 */
    public OnClickListener itemClickListener = null;
    /** 控制条按钮长按监听 */
    public OnLongClickListener itemLongClickListener = null;

    /** 内容容器 */
    public FrameLayout contentContainer;
    /** 计数标签容器 */
    public FrameLayout counterTab;
    /** 计数标签图标 */
    public ImageView iconView;
    /** 计数标签文本 */
    public TextView counterView;

    /**
     * 构造函数
     */
    public TabBar(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     */
    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     */
    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Builds every child, so the view fields are set once construction ends.
        initLayout();
    }

    /**
     * 控制条按钮绑定
     */
    private void bindIconButton(int iconKeyRes, int iconRes, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, ImageView button) {
        // Takes the key resource first, the reverse of createIconButton's order; createIconButton
        // passes them in this order.
        Drawable icon = DrawableUtils.getIcon(getContext(), iconRes, iconKeyRes);
        button.setImageDrawable(icon);
        button.setOnClickListener(clickListener);
        button.setOnLongClickListener(longClickListener);
        ScrollUtils.applyIconStyle(button);
    }

    /**
     * 控制条样式：按钮
     */
    public final ImageView createIconButton(int id, int iconRes, int descriptionRes, int iconKeyRes, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        Context context = getContext();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Each button has width 0 and weight 1, so it takes one equal slot; the content
        // container's weight is counted in the same slots.
        return new ViewBuilder<>(new ImageView(context), params).id(id).weight(1.0f).contentDescription(descriptionRes).padding(context.getResources().getDimensionPixelSize(R.dimen.bar_button_padding)).background(R.drawable.bar_button_background).apply((ImageView view) -> bindIconButton(iconKeyRes, iconRes, clickListener, longClickListener, view)).build();
    }

    /**
     * 控制条样式：图标
     */
    private void styleIcon(ImageView imageView) {
        Drawable icon = DrawableUtils.getIcon(getContext(), R.drawable.ic_tab_counter, 2131690352);
        imageView.setImageDrawable(icon);
        // The icon sits behind the counter text, so it is kept out of accessibility and only the
        // text is announced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        ScrollUtils.applyIconStyle(imageView);
    }

    /**
     * 控制条样式：计数
     */
    private void styleCounter(View.OnClickListener clickListener, View.OnLongClickListener longClickListener, TextView textView) {
        textView.setOnClickListener(clickListener);
        textView.setOnLongClickListener(longClickListener);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ThemeUtils.resolveColor(getContext(), R.attr.iconColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Shows one tab until updateCounter or setTabSize sets a value.
        textView.setText("1");
    }

    public void setContentView(View contentView) {
        // Null content is ignored; resetContent is what clears the slot.
        if (contentView == null) {
            return;
        }
        // 1. 检查是否需要更新布局权重
        boolean needUpdateLayout = false;
        if (contentContainer.getChildCount() == 0) {
            // 首次添加内容
            contentContainer.addView(contentView);
            needUpdateLayout = true;
        } else if (contentContainer.getChildAt(0) != contentView) {
            // 替换内容
            contentContainer.removeAllViews();
            contentContainer.addView(contentView);
            needUpdateLayout = true;
        }

        // 2. 如果需要，更新布局权重
        if (needUpdateLayout) {
            int width = getMeasuredWidth();
            // Before the first measure the width is 0, and onSizeChanged applies the weights once
            // the bar is sized.
            if (width > 0) {
                updateLayoutWeights(width);
            }
        }
    }

    /**
     * 控制条样式：创建主界面
     */
    public final void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        Context context = getContext();
        // Weight 0 keeps the content slot at zero width until updateLayoutWeights gives it slots;
        // the 12 dp start margin lies outside those slots.
        FrameLayout contentLayout = new ViewBuilder<>(new FrameLayout(context), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT)).id(contentId).weight(0.0f).marginStart(TypedValue.COMPLEX_UNIT_DIP, 12).marginEnd(TypedValue.COMPLEX_UNIT_DIP, 0).build();
        contentContainer = contentLayout;
        addView(contentLayout);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so setOnItemClickListener can be called after construction;
                // with none set the click is dropped.
                View.OnClickListener delegate = itemClickListener;
                if (delegate != null) {
                    delegate.onClick(v);
                }
            }
        };
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View.OnLongClickListener delegate = itemLongClickListener;
                // False without a listener, so the long press is not consumed.
                return delegate != null && delegate.onLongClick(v);
            }
        };
        ImageView backButton = createIconButton(backButtonId, R.drawable.ic_arrow_back_black_24dp, R.string.back, R.string.ic_arrow_back_black_24dp, clickListener, onLongClickListener);
        // Children are added in display order: content, back, forward, home, counter tab, menu.
        addView(backButton);
        ImageView forwardButton = createIconButton(forwardButtonId, R.drawable.ic_forward, R.string.forward, 2131690285, clickListener, onLongClickListener);
        addView(forwardButton);
        ImageView homeButton = createIconButton(homeButtonId, R.drawable.ic_home, R.string.bar_home, 2131690288, clickListener, onLongClickListener);
        addView(homeButton);
        View counterTabView = createCounterTab(clickListener, onLongClickListener);
        addView(counterTabView);
        ImageView menuButton = createIconButton(menuButtonId, R.drawable.ic_menu, R.string.bar_menu, 2131690292, clickListener, onLongClickListener);
        addView(menuButton);
        postInvalidate();
    }

    public void playBounceAnimation() {
        View target = counterTab;
        // With a height of 40 px the counter rises to -12 px and returns to 0 over 280 ms.
        float translationY = target.getHeight() * -0.3f;
        float[] values = new float[3];
        // 求出了目标位置（向上偏移了自身高度的30%）
        values[1] = translationY;
        values[0] = 0.0f;
        // 最终到达 0.0f（回到正常位置）
        values[2] = 0.0f;
        // 创建 ObjectAnimator 对象，它从 0.0f -> 上移位置 -> 0.0f，实现 “先上浮，再落下” 的核心轨迹
        Animator animator = ObjectAnimator.ofFloat(target, "translationY", values).setDuration(280L);
        animator.setInterpolator(TextTheme.interpolator());
        animator.start();
    }

    public void resetContent() {
        // Nothing to undo when no content was set.
        if (contentContainer.getChildCount() == 0) {
            return;
        }
        // Back and forward are shown again because updateLayoutWeights may have hidden them.
        findViewById(backButtonId).setVisibility(View.VISIBLE);
        findViewById(forwardButtonId).setVisibility(View.VISIBLE);
        // 重置 contentContainer 布局参数的权重，使其不再占用额外空间
        ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).weight = 0.0f;
        // 移除 contentContainer 内的所有子视图
        contentContainer.removeAllViews();
    }

    /**
     * A negative index means no current position: only the total is shown through setTabSize with
     * the icon fully opaque. Otherwise the text reads index/total, e.g. 3/15, and the icon fades
     * to 15% so the text reads over it.
     */
    public void updateCounter(int index, int total) {
        // 判断index是否小于0，如果小于0则不设置计数
        if (index < 0) {
            // 重置计数视图
            iconView.setAlpha(1.0f);
            // 设置总数
            setTabSize(total);
        } else {
            // 设置计数(如 3/15) 格式为"当前索引/总数量"
            counterView.setText(String.format(java.util.Locale.ROOT, "%d/%d", index, total));
            iconView.setAlpha(0.15f);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the slots on every size change; updateLayoutWeights returns early while no
        // content is set.
        updateLayoutWeights(w);
    }

    /**
     * Splits the bar into equal slots and gives the content whatever the buttons leave. The width
     * is in dp. Below 420 dp a slot is a seventh of the width, up to 900 dp it is 60 dp, and above
     * that 72 dp. At 600 dp there are 10 slots, more than 8, so all five buttons show and the
     * content gets 10 - 5 = 5. At 360 dp a slot is 51 dp, which gives 7 slots. The back and
     * forward buttons are hidden and the content gets 7 - 3 = 4.
     */
    public final void updateLayoutWeights(int width) {
        // Without content the slot stays at weight 0 and the back and forward visibility is left
        // as it is.
        if (contentContainer.getChildCount() == 0) {
            return;
        }
        // 宽度换算为 dp
        int widthDp = ViewUtils.pxToDp(getContext(), width);
        // 单个按钮宽度
        int currentButtonWidth;
        // A seventh of the width below 420 dp: 350 dp gives 50 dp slots and so 7 slots.
        if (widthDp < 420) {
            currentButtonWidth = widthDp / 7;
        } else if (widthDp > 900) {
            currentButtonWidth = 72;
        } else {
            currentButtonWidth = 60;
        }
        // 计算可容纳的按钮数量
        int contentWeight;
        // Below 7 dp the integer division gives a slot width of 0; 6 slots are assumed instead of
        // dividing by zero, leaving back and forward hidden and a content weight of 3.
        if (currentButtonWidth <= 0) {
            contentWeight = 6;
        } else {
            // Between 420 and 900 dp: 539 dp / 60 gives 8 slots, still too few for back and
            // forward, while 540 dp gives 9.
            contentWeight = widthDp / currentButtonWidth;
        }
        // 判断是否需要显示第一个按钮和第二个按钮
        boolean showBackAndForward = contentWeight > 8;
        // Three buttons are always shown: home, counter tab and menu. Back and forward take two
        // more slots only when there are more than 8 slots.
        contentWeight -= 3;
        int buttonsVisibilityOffset;
        if (showBackAndForward) {
            buttonsVisibilityOffset = 2;
        } else {
            buttonsVisibilityOffset = 0;
        }
        // At 1000 dp: 72 dp slots, 13 slots, back and forward shown, content weight 13 - 3 - 2 =
        // 8.
        int finalWeight = contentWeight - buttonsVisibilityOffset;

        // 设置第一个按钮和第二个按钮是否可见
        ImageView backButton = findViewById(backButtonId);
        backButton.setVisibility(showBackAndForward ? View.VISIBLE : View.GONE);
        ImageView forwardButton = findViewById(forwardButtonId);
        forwardButton.setVisibility(showBackAndForward ? View.VISIBLE : View.GONE);
        ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).weight = finalWeight;
        // 延迟布局
        post(this::requestLayout);
    }

    public void setAccentColor(int color) {
        // iconView is tinted directly as it has no id of its own; the counter text takes the same
        // colour.
        ViewUtils.tint(color, findViewById(backButtonId), findViewById(forwardButtonId), findViewById(homeButtonId),
                findViewById(menuButtonId), iconView);
        counterView.setTextColor(color);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener longClickListener) {
        itemLongClickListener = longClickListener;
    }

    public void setTabSize(int size) {
        // Keeps the label to at most two digits, so a count of 150 shows :) instead.
        if (size <= 99) {
            counterView.setText(String.valueOf(size));
        } else {
            // 超过 99 显示 :)
            counterView.setText(":)");
        }
        // The content description uses the real count even when the label is shortened, so 150
        // tabs are still announced with 150.
        String text = getResources().getQuantityString(R.plurals.tab_count, size, size);
        counterView.setContentDescription(text);
    }

    public final View createCounterTab(View.OnClickListener clickListener, View.OnLongClickListener onLongClickListener) {
        Context context = getContext();
        // Weight 1 makes the counter tab one slot like the icon buttons; it is stored so
        // playBounceAnimation can move it.
        counterTab = new ViewBuilder<>(new FrameLayout(context), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT)).weight(1.0f).build();
        iconView = new ViewBuilder<>(new ImageView(context), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)).padding(context.getResources().getDimensionPixelSize(R.dimen.bar_button_padding)).apply((ImageView imageView) -> this.styleIcon(imageView)).build();
        // The text view, not the frame, carries the id, background and listeners, so clicks report
        // counterId; it is added after the icon so it draws on top.
        counterView = new ViewBuilder<>(new TextView(context), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)).id(counterId).background(R.drawable.bar_button_background).marginTop(TypedValue.COMPLEX_UNIT_DIP, 1).apply((TextView textView) -> this.styleCounter(clickListener, onLongClickListener, textView)).build();
        counterTab.addView(iconView);
        counterTab.addView(counterView);
        return counterTab;
    }
}
