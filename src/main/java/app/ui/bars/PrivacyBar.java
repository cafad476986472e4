/*
 * Horizontal bar with a site-security shield, a title, an incognito indicator and an account
 * button, each forwarding clicks and long clicks to one listener pair set from outside. The
 * shield's state is kept in secureConnection, incognitoEnabled and warningActive.
 * setSecureConnection redraws only when a warning is up or the secure flag differs, so
 * updateSecureState, setIncognitoModeEnabled and setWarningVisible invert secureConnection before
 * calling it to force a redraw. Showing a warning swaps in a warning icon, pulses the shield and
 * posts a 3 second task that restores the normal icon. That task and the pulse are cleared when
 * the normal icon returns.
 */
package app.ui.bars;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import kit.ui.core.util.ThemeUtils;
import lib.ui.kit.util.ViewUtils;
import toolkit.ui.lib.builder.ViewBuilder;

import java.lang.ref.WeakReference;

import timber.log.Timber;

import app.main.graphics.DrawableUtils;
import app.ui.theme.TextTheme;
import app.main.ui.helper.ScrollUtils;
import mark.via.R;

/**
 * 隐私栏
 */
public class PrivacyBar extends LinearLayout {

    /** 盾牌图标视图 ID */
    public static final int shieldIconId = View.generateViewId();
    /** 隐私图标视图 ID */
    public static final int incognitoIconId = View.generateViewId();
    /** 账户图标视图 ID */
    public static final int accountIconId = View.generateViewId();
    /** 标题文本视图 ID */
    public static final int titleId = View.generateViewId();

    /** 盾牌图标视图 */
    public ImageView shieldIcon;
    /** 隐私图标视图 */
    public ImageView incognitoIcon;
    /** 账户图标视图 */
    public ImageView accountIcon;
    /** 标题文本视图 */
    public TextView titleView;

    /** 点击事件回调 */
    public View.OnClickListener itemClickListener;
    /** 长按事件回调 */
    public View.OnLongClickListener itemLongClickListener;

    /** 是否为安全连接 */
    public boolean secureConnection;
    /**
     * Set from setAccountState's first argument; while true the account button shows the search
     * icon whatever the login state.
     */
    public boolean highlighted;
    /**
     * Set from setAccountState's login argument; it picks the saved-login icon only while
     * highlighted is false.
     */
    public boolean accountMode;
    /** 是否启用隐身模式 */
    public boolean incognitoEnabled;
    /** 是否正在显示警告 */
    public boolean warningActive;

    /** 隐藏警告的 Runnable 任务，在主线程中执行 */
    public Runnable hideWarningRunnable = null;
    /** 图标缩放动画控制器的弱引用 */
    public WeakReference<ValueAnimator> pulseAnimatorRef = null;

    /**
     * 构造函数
     */
    public PrivacyBar(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     */
    public PrivacyBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     */
    public PrivacyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Builds and adds every child view, so the view fields are non-null once any constructor
        // returns; the other methods use them without checks.
        initLayout();
    }

    /**
     * 绑定按钮行为
     */
    private void bindIconButton(int iconRes, int iconKeyRes, View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener, ImageView imageView) {
        Drawable icon = DrawableUtils.getIcon(getContext(), iconRes, iconKeyRes);
        imageView.setImageDrawable(icon);
        imageView.setOnClickListener(itemClickListener);
        imageView.setOnLongClickListener(itemLongClickListener);
        ScrollUtils.applyIconStyle(imageView);
    }

    /**
     * 绑定标题文本
     */
    private void styleTitle(View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener, TextView textView) {
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorTextPrimary));
        Context context = getContext();
        // titleTextSize is taken as pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextTheme.titleTextSize(context));
        // Starts with the homepage string until setTitle replaces it.
        textView.setText(R.string.homepage);

        textView.setOnClickListener(itemClickListener);
        textView.setOnLongClickListener(itemLongClickListener);

        ScrollUtils.applyTextStyle(textView);
        ScrollUtils.applyTitleStyle(textView);
    }

    private void applyPulseScale(ValueAnimator valueAnimator) {
        // 获取动画当前值
        float scale = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
        // 设置缩放
        shieldIcon.setScaleX(scale);
        shieldIcon.setScaleY(scale);
    }

    private void hideIncognitoIcon() {
        // Runs as the end action of the hide animation, so the icon leaves the layout only after
        // it has slid out and faded.
        incognitoIcon.setVisibility(View.GONE);
    }

    private void showIncognitoIcon() {
        // Runs as the start action of the show animation, so the icon is visible while it slides
        // and fades back in.
        incognitoIcon.setVisibility(View.VISIBLE);
    }

    private void hideWarning() {
        // Called by the posted timeout task; going through setWarningVisible restores the normal
        // icon and clears the stored task.
        setWarningVisible(false);
    }

    /**
     * Returns early when secure is unchanged and either the connection is insecure, where
     * incognito does not affect the icon, or incognito is unchanged as well. The incognito flag is
     * still stored. Otherwise secureConnection is set to the opposite of secure, so
     * setSecureConnection sees a change and always redraws.
     */
    public void updateSecureState(boolean secure, boolean incognito) {
        // 如果安全状态和隐身状态均未发生改变，则直接返回
        if (secureConnection == secure && (!secure || incognitoEnabled == incognito)) {
            // Stored even on the early return, so a later change to a secure connection draws the
            // matching incognito or plain secure shield.
            incognitoEnabled = incognito;
            return;
        }
        // 更新隐身状态
        incognitoEnabled = incognito;
        // 切换安全状态标志位
        secureConnection = !secure;
        // 应用新的安全状态
        setSecureConnection(secure);
    }

    /**
     * Hiding when no warning is shown is a no-op. Hiding flips secureConnection and passes the old
     * value back. This forces setSecureConnection to redraw the normal icon for the unchanged
     * state.
     */
    public void setWarningVisible(boolean visible) {
        // 如果不需要显示警告且当前警告未激活，则直接返回
        if (!visible && !warningActive) {
            return;
        }

        // Cleared before the hide branch, so setSecureConnection sees no warning and redraws only
        // because of the inverted secure flag.
        warningActive = visible;
        if (!visible) {
            // 翻转标志位后以原来的状态重新应用，恢复到实际的安全连接状态
            setSecureConnection(!(secureConnection ^= true));
            return;
        }

        // 显示警告图标
        shieldIcon.setContentDescription(getContext().getString(R.string.security_warning));
        // The warning icon replaces the shield without touching secureConnection, so the real
        // state can be restored later.
        Drawable icon = DrawableUtils.getIcon(getContext(), R.drawable.ic_shield_warning, 2131690342);
        shieldIcon.setImageDrawable(icon);

        // 清除之前的隐藏警告任务（如果存在）
        if (hideWarningRunnable != null) {
            // Drops a pending timeout so a repeated warning restarts the window: a warning at 0 s
            // and another at 2 s hides at 5 s, not 3 s.
            shieldIcon.removeCallbacks(hideWarningRunnable);
        }

        // 设置3秒后自动隐藏警告的任务
        hideWarningRunnable = () -> hideWarning();
        shieldIcon.postDelayed(hideWarningRunnable, 3000L);
        // startPulse cancels any running pulse first, so repeated warnings restart it from scale
        // 1.
        startPulse();
    }

    /**
     * 初始化样式：创建控制按钮
     */
    public final ImageView createIconButton(int id, int iconRes, int descriptionRes, int iconKeyRes, View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener) {
        // Fixed-width button with no weight, so the title (weight 1) takes the remaining width.
        Context context = getContext();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.privacy_icon_width), LayoutParams.MATCH_PARENT);
        // The builder sets id, description, end padding and background, then bindIconButton adds
        // the icon, both listeners and the shared icon style.
        return new ViewBuilder<>(new ImageView(context), params).id(id).contentDescription(descriptionRes).paddingEnd(context.getResources().getDimensionPixelSize(R.dimen.privacy_icon_padding_end)).background(R.drawable.icon_button_background).apply((ImageView imageView) -> bindIconButton(iconRes, iconKeyRes, itemClickListener, itemLongClickListener, imageView)).build();
    }

    /**
     * 初始化样式：创建标题风格
     */
    public final TextView createTitleView(View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener) {
        Context context = getContext();
        // Width 0 with weight 1 makes the title fill whatever width the fixed-size icon buttons
        // leave.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        return new ViewBuilder<>(new TextView(context), params).id(titleId).weight(1.0f).background(R.drawable.title_background).apply((TextView textView) -> styleTitle(itemClickListener, itemLongClickListener, textView)).build();
    }

    public final void cancelPulse() {
        // 如果弱引用为null，直接返回
        if (pulseAnimatorRef == null) {
            return;
        }
        // 获取动画控制器
        ValueAnimator animator = pulseAnimatorRef.get();

        if (animator == null) {
            // 动画已被回收，清空引用
            pulseAnimatorRef = null;
            return;
        }

        // Cancelling fires the onAnimationCancel set in startPulse, which resets the shield scale
        // to 1.
        animator.cancel();
        pulseAnimatorRef = null;
    }

    public final void initLayout() {
        setOrientation(HORIZONTAL);

        // ===== 点击事件监听器 =====
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read on each click, so a listener set later through
                // setOnItemClickListener still applies; with none set the click does nothing.
                if (itemClickListener != null) {
                    // 委托给外部监听器
                    itemClickListener.onClick(v);
                }
            }
        };

        // ===== 长按事件监听器 =====
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            // Returns false when no listener is set, so the long press is not consumed.
            @Override
            public boolean onLongClick(View v) {
                // 委托给外部监听器
                return itemLongClickListener != null && itemLongClickListener.onLongClick(v);
            }
        };

        // ===== 安全连接指示器按钮 (盾牌图标) =====
        shieldIcon = createIconButton(shieldIconId, R.drawable.ic_shield_insecure, R.string.site_security, R.string.icon_show_search, clickListener, longClickListener);

        // ===== 隐私模式指示器按钮 (隐私图标) =====
        // 默认隐藏
        incognitoIcon = createIconButton(incognitoIconId, R.drawable.ic_incognito, R.string.incognito, 2131690344, clickListener, longClickListener);
        incognitoIcon.setVisibility(View.GONE);

        // ===== 账户按钮 =====
        accountIcon = createIconButton(accountIconId, R.drawable.ic_account, R.string.account, 2131690343, clickListener, longClickListener);

        // ===== 标题标签 =====
        titleView = createTitleView(clickListener, longClickListener);

        // The add order sets the left-to-right layout: shield, title, incognito icon, account
        // icon; the incognito icon stays GONE until shown.
        addView(shieldIcon);
        addView(titleView);
        addView(incognitoIcon);
        addView(accountIcon);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isWarningActive() {
        return warningActive;
    }

    public boolean isAccountMode() {
        return accountMode;
    }

    public void setIncognitoModeEnabled(boolean enabled) {
        // 如果新状态与当前状态相同，无需处理
        if (enabled == incognitoEnabled) {
            return;
        }
        // Stored before the redraw so setSecureConnection picks the incognito or plain secure
        // shield from the new value; the flip below forces that redraw though the secure state is
        // unchanged.
        incognitoEnabled = enabled;
        // 翻转标志位后以原来的安全状态重新应用图标
        setSecureConnection(!(secureConnection ^= true));
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        // Stored in the field read by the wrapper listeners built in initLayout, so it can be
        // replaced at any time.
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener longClickListener) {
        itemLongClickListener = longClickListener;
    }

    public void setSecureConnection(boolean secure) {
        // 仅在处于警告状态或安全连接状态发生变化时更新
        if (warningActive || secureConnection != secure) {
            // Drawing the normal shield ends any warning: setSecureConnection(true) during a
            // warning clears warningActive and draws a secure icon.
            warningActive = false;
            secureConnection = secure;

            // 立即更新用户界面
            shieldIcon.setContentDescription(getContext().getString(R.string.site_security));
            Timber.d("update sheild icon");
            // Secure plus incognito picks the incognito secure shield; an insecure connection gets
            // the same icon whether or not incognito is on.
            if (incognitoEnabled && secureConnection) {
                Drawable icon = DrawableUtils.getIcon(getContext(), R.drawable.ic_shield_secure_incognito, 2131690290);
                shieldIcon.setImageDrawable(icon);
            } else if (secureConnection) {
                Drawable icon = DrawableUtils.getIcon(getContext(), R.drawable.ic_shield_secure, 2131690291);
                shieldIcon.setImageDrawable(icon);
            } else {
                Drawable icon = DrawableUtils.getIcon(getContext(), R.drawable.ic_shield_insecure, R.string.icon_show_search);
                shieldIcon.setImageDrawable(icon);
            }

            // 清理警告隐藏定时器（如果存在）
            if (hideWarningRunnable != null) {
                // Runs only while a timeout task is stored; the pulse and the pending task are
                // stopped so neither outlasts the warning.
                cancelPulse();
                shieldIcon.removeCallbacks(hideWarningRunnable);
                hideWarningRunnable = null;
            }
        }
    }

    public void setTitle(String title) {
        // 检查当前标题文本是否存在，且与新标题不同
        if (titleView.getText() != null && !titleView.getText().equals(title)) {
            // 更新标题文本
            titleView.setText(title);
        }
    }

    public final void startPulse() {
        // 取消正在运行的动画
        cancelPulse();

        // Scales the shield up by 15% and back over 1200 ms; the animator is held only weakly, so
        // cancelPulse may find it already gone.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.15f, 1f);
        animator.addUpdateListener(animation -> applyPulseScale(animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // 重置缩放值
                shieldIcon.setScaleX(1f);
                shieldIcon.setScaleY(1f);
            }
        });
        animator.setInterpolator(TextTheme.interpolator());
        animator.setDuration(1200L);
        animator.start();

        // 存储动画引用以便取消
        pulseAnimatorRef = new WeakReference<>(animator);
    }

    public void setAccentColor(int accentColor, int textColor) {
        // The three icons are looked up by their generated ids and tinted together; the title
        // takes its own text colour.
        ViewUtils.tint(accentColor, findViewById(incognitoIconId), findViewById(accountIconId), findViewById(shieldIconId));
        titleView.setTextColor(textColor);
    }

    public void setAccountState(boolean enabled, boolean hasLogin) {
        // 如果无状态变更，则直接返回
        if (enabled == highlighted && hasLogin == accountMode) {
            return;
        }
        // 更新内部状态
        highlighted = enabled;
        accountMode = hasLogin;
        String message;
        // enabled wins over hasLogin: enabled with a login still shows the search icon and the
        // plain account description.
        if (enabled) {
            Drawable icon = DrawableUtils.getIcon(getContext(), R.drawable.ic_search_magnify_white_24dp, R.string.menu_search);
            accountIcon.setImageDrawable(icon);
            message = getContext().getString(R.string.account);
        } else if (hasLogin) {
            Drawable icon = DrawableUtils.getIcon(getContext(), R.drawable.ic_account_login, 2131690345);
            accountIcon.setImageDrawable(icon);
            message = getContext().getString(R.string.saved_login);
        } else {
            Drawable icon = DrawableUtils.getIcon(getContext(), R.drawable.ic_account, 2131690343);
            accountIcon.setImageDrawable(icon);
            message = getContext().getString(R.string.account);
        }

        accountIcon.setContentDescription(message);
    }

    public void animateIncognitoIcon(boolean hiding, boolean animated) {
        // Cancels any running slide first so a show and a hide never run at once and the new
        // target values win.
        ViewCompat.animate(incognitoIcon).cancel();
        if (!animated) {
            // 根据状态进行显示和隐藏
            // An earlier fade may have left the icon moved and transparent.
            incognitoIcon.setTranslationX(0f);
            incognitoIcon.setAlpha(1f);
            incognitoIcon.setVisibility(hiding ? View.GONE : View.VISIBLE);
            return;
        }
        (hiding
                // 向右移出并淡出，结束后隐藏
                ? ViewCompat.animate(incognitoIcon).translationX(incognitoIcon.getWidth()).alpha(0f).setDuration(150L).setInterpolator(TextTheme.interpolator()).withEndAction(() -> hideIncognitoIcon())
                // 先显示，再移回原位并淡入
                : ViewCompat.animate(incognitoIcon).translationX(0f).alpha(1f).setDuration(150L).setInterpolator(TextTheme.interpolator()).withStartAction(() -> showIncognitoIcon())).start();
    }
}
