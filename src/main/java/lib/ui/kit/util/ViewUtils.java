package lib.ui.kit.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mark.via.R;

public class ViewUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A page's root: it takes the touches that would reach the page below it, takes key focus
     * when focusable, and keeps clear of the system bars when fitsSystemWindows.
     */
    public static View setupFragmentView(Fragment fragment, View view, boolean focusable, boolean fitsSystemWindows) {
        view.setClickable(true);
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
        view.setFitsSystemWindows(fitsSystemWindows);
        return view;
    }

    /** Tints an image view's image, for its selected look. */
    public static void setSelectedTint(int color, View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
        }
    }

    /** A password field: masked, one line. */
    public static void preparePasswordInput(TextView view) {
        view.setSingleLine(true);
        view.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /** Flags an empty required field. */
    public static void markError(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setError(view.getContext().getString(R.string.field_required));
        }
    }

    /** Shakes the view sideways, to refuse what it holds. */
    public static void shake(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, dpToPx(view.getContext(), 8), 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(shake);
    }

    /** The text shows while the field is edited and is masked otherwise. */
    public static void addPasswordToggle(EditText input) {
        TransformationMethod mask = PasswordTransformationMethod.getInstance();
        input.setTransformationMethod(mask);
        input.setOnFocusChangeListener((v, focused) -> input.setTransformationMethod(focused ? null : mask));
    }

    public static void clearFocus(View view) {
        View focused = view.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    public static void removeOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ((ViewGroup) view).getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /** Makes the view at least px wide and high, so it is easy to touch. */
    public static void setMinTouchSize(View view, int px) {
        view.setMinimumWidth(px);
        view.setMinimumHeight(px);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Tints the views' images; null views are skipped. */
    public static void tint(int color, ImageView... views) {
        for (ImageView view : views) {
            if (view != null) {
                view.setImageTintList(ColorStateList.valueOf(color));
            }
        }
    }

    public static void setStartDrawable(TextView view, Drawable drawable) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    /** The window of the activity behind the context, or null. */
    public static Window getWindow(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindow();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
