/*
 * Builds in code the view tree of one browser page: a RelativeLayout holding the web container, a
 * thin progress bar, a fading loading cover, an overlay container, a content layout, a bottom bar
 * and a logo. The two animate methods fade the cover, block or restore focus in the web container,
 * and apply or remove blur. One WindowBackgroundDrawable, kept in background, is shown either by
 * an image view inserted behind the tree or as the window background, as updateBackground chooses.
 * setWindowBackgroundImage, setWindowFilterColor and setWindowInsets change that drawable in
 * place.
 */
package app.browser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import kit.ui.core.util.ThemeUtils;
import lib.ui.kit.util.ViewUtils;
import web.ui.util.DrawableBuilder;
import toolkit.ui.lib.builder.ViewBuilder;
import web.ui.widget.ProgressController;

import app.ui.bars.BackgroundImageView;
import app.core.AppServices;
import app.DrawableRegistry;
import app.ui.theme.TextTheme;
import app.ui.effects.BlurHelper;

import mark.via.R;

import timber.log.Timber;

public class BrowserPageView extends FrameLayout {

    public RelativeLayout rootLayout;

    /**
     * Holds the page; its descendant focusability also serves as the state flag that
     * animateShowLoading reads.
     */
    public FrameLayout webContainer;

    public ProgressBar progressBar;

    /**
     * Cover over the page; it starts GONE at alpha 0, and during a fade-out it stays VISIBLE until
     * the fade ends.
     */
    public View loadingView;

    public LinearLayout contentLayout;

    public LinearLayout bottomBar;

    /**
     * Null until updateBackground(true) creates it, and null again after updateBackground(false);
     * while it is null, setWindowBackgroundColor leaves the window alone.
     */
    public ImageView backgroundView;

    public FrameLayout overlayContainer;

    public ImageView logoView;

    public ProgressController progressHelper;

    /**
     * Shared by the background view or the window; updateBackground may swap it for the result of
     * withDefaultColor, and every value it takes is registered with DrawableRegistry.
     */
    public WindowBackgroundDrawable background = new WindowBackgroundDrawable();

    public BrowserPageView(Context context) {
        super(context);
        initViews();
    }

    /**
     * A second call would add another root layout beside the first and register the background
     * again.
     */
    public final void initViews() {
        rootLayout = new ViewBuilder<>(
                new RelativeLayout(getContext()),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .build();

        webContainer = new ViewBuilder<>(
                new FrameLayout(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .id(R.id.web_container)
                    .alignTo(32, R.id.content_layout)
                    .alignTo(64, R.id.bottom_bar)
                    .enabled(true)
                    .build();

        // styleProgressBar starts it GONE, at 0 of 100.
        progressBar = new ViewBuilder<>(
                new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .height(TypedValue.COMPLEX_UNIT_DIP, 3)
                    .alignTo(32, R.id.content_layout)
                    .enabled(true)
                    .backgroundColor(Color.TRANSPARENT)
                    .apply(this::styleProgressBar)
                    .build();

        Drawable loadingDrawable = new DrawableBuilder()
                .baseColor(getContext().getColor(R.color.loading_overlay))
                .overlayColor(0x70808080)
                .build();

        loadingView = new ViewBuilder<>(new View(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .id(R.id.loading_view)
                    .alignTo(144, R.id.web_container)
                    .contentDescription(R.string.loading)
                    .background(loadingDrawable)
                    .apply(view -> {
                        // Alpha 0 with GONE is the state hideLoadingView leaves behind, so the
                        // first animateShowLoading passes its guard and fades up from 0.
                        view.setAlpha(0.0f);
                        view.setVisibility(View.GONE);
                    })
                    .build();

        overlayContainer = new ViewBuilder<>(
                new FrameLayout(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .id(R.id.overlay_container)
                    .alignTo(32, R.id.content_layout)
                    .alignTo(64, R.id.bottom_bar)
                    .build();

        contentLayout = new ViewBuilder<>(
                new LinearLayout(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .id(R.id.content_layout)
                    .apply(layout -> {
                        layout.setOrientation(LinearLayout.VERTICAL);
                    })
                    .build();

        bottomBar = new ViewBuilder<>(new LinearLayout(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .id(R.id.bottom_bar)
                    .align(128)
                    .backgroundColor(ThemeUtils.resolveColor(getContext(), R.attr.colorBottomBar))
                    .apply(layout -> {
                        layout.setOrientation(LinearLayout.VERTICAL);
                    })
                    .build();

        // styleLogo makes it INVISIBLE, so it keeps its layout space but is not drawn until
        // something shows it.
        logoView = new ViewBuilder<>(
                new ImageView(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .image(getContext().getDrawable(R.dimen.logo_image))
                    .foreground(getContext().getDrawable(R.dimen.logo_foreground))
                    .margin(TypedValue.COMPLEX_UNIT_DIP, 20)
                    .contentDescription(R.string.site_settings)
                    .align(144)
                    .pressedBackground(getContext().getDrawable(R.dimen.logo_pressed))
                    .background(R.drawable.logo_background)
                    .apply(this::styleLogo)
                    .build();

        // Children draw in the order added, so the cover lies over the page and progress bar, and
        // the overlay, bars and logo lie over the cover.
        rootLayout.addView(webContainer);
        rootLayout.addView(progressBar);
        rootLayout.addView(loadingView);
        rootLayout.addView(overlayContainer);
        rootLayout.addView(contentLayout);
        rootLayout.addView(bottomBar);
        rootLayout.addView(logoView);

        addView(rootLayout);

        progressHelper = new ProgressController(progressBar);

        DrawableRegistry.getInstance().register(background);
    }

    /**
     * Sets the progress for the progress bar.
     *
     * @param progress the current progress between 0 and 100
     */
    public void setProgress(int progress) {
        progressHelper.setProgress(progress);
    }

    public boolean animateHideLoading() {
        // GONE means the cover is hidden or was never shown; a fade-out that is still running
        // keeps it VISIBLE, so a repeat call restarts the fade and returns true.
        if (loadingView.getVisibility() == View.GONE) {
            return false;
        }

        // Focus goes back to the page at once, not when the fade ends; animateShowLoading reads
        // this value to tell a fade-out from a shown cover.
        webContainer.setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // The fade runs from the current alpha to 0, and only then does hideLoadingView make the
        // cover GONE.
        ViewCompat.animate(loadingView).alpha(0.0f)
            .setDuration(getResources().getInteger(R.integer.loading_fade_duration))
            .withEndAction(this::hideLoadingView)
            .start();

        BlurHelper.removeBlur(webContainer, backgroundView);

        return true;
    }

    /**
     * Returns false if the view is already VISIBLE and not fading out, so repeated calls start no
     * new fade. A fade-out that is still running gives way to this fade-in, and its end action
     * does not run.
     */
    public boolean animateShowLoading() {
        if (loadingView.getVisibility() == View.VISIBLE
                && webContainer.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            return false;
        }

        // Keeps focus out of the page while it is covered; this value together with VISIBLE is the
        // shown state that the guard above rejects.
        webContainer.setDescendantFocusability(
                ViewGroup.FOCUS_BLOCK_DESCENDANTS | ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        webContainer.clearFocus();

        // Half transparent when the content behind is blurred
        float targetAlpha = BlurHelper.applyBlur(webContainer, backgroundView) ? 0.5f : 1.0f;

        // The fade starts from the current alpha: interrupting a fade-out at 0.6 without blur runs
        // from 0.6 to 1.0, while a fresh show runs from 0.
        ViewCompat.animate(loadingView).alpha(targetAlpha)
                .setDuration(getResources().getInteger(R.integer.loading_fade_duration))
                .withStartAction(this::showLoadingView)
                .start();

        return true;
    }

    /**
     * With an image, the shared drawable goes into backgroundView behind the page and the window
     * gets a plain colour; without one, backgroundView is dropped and the drawable becomes the
     * window background.
     */
    public void updateBackground(boolean useImage) {
        if (useImage) {
            if (backgroundView == null) {
                backgroundView = new BackgroundImageView(getContext());
                backgroundView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                addView(backgroundView, 0);
            }

            if (background != backgroundView.getBackground()) {
                // backgroundView is set at this point, so the window gets a ColorDrawable of the
                // drawable's current colour, resolved as setWindowBackgroundColor describes, in
                // place of the shared drawable.
                setWindowBackgroundColor(background.getColor(), false);

                // The theme background becomes the default colour, and the result is registered
                // again because it may be a new object.
                background = background.withDefaultColor(TextTheme.getBackgroundColor(getContext()));

                DrawableRegistry.getInstance().register(background);

                backgroundView.setImageDrawable(background);

                Timber.d("set view background");
            }

        } else {
            if (backgroundView != null) {
                // Clears the image and detaches the view; nulling the field lets the next
                // updateBackground(true) build a fresh one and stops setWindowBackgroundColor from
                // touching the window.
                backgroundView.setImageDrawable(null);

                ViewGroup parent = (ViewGroup) backgroundView.getParent();
                if (parent != null) {
                    parent.removeView(backgroundView);
                }

                backgroundView = null;
            }

            Window window = ViewUtils.getWindow(getContext());
            if (window == null) {
                return;
            }

            if (background != window.getDecorView().getBackground()) {
                background = background.withDefaultColor(TextTheme.getBackgroundColor(getContext()));

                DrawableRegistry.getInstance().register(background);

                window.setBackgroundDrawable(background);

                Timber.d("set window background");
            }
        }
    }

    /**
     * The drawable always takes color as given, and the window gets a ColorDrawable only when
     * solid is false and backgroundView exists. A color of 0 is replaced by the window colour from
     * settings, and by the theme background if that setting is -1. For example, (0, false) with a
     * setting of -1 paints the window in the theme colour while the drawable keeps 0.
     */
    public void setWindowBackgroundColor(int color, boolean solid) {
        background.setColor(color);

        if (solid || backgroundView == null) {
            return;
        }

        Window window = ViewUtils.getWindow(getContext());
        if (window == null) {
            return;
        }

        if (color == 0) {
            color = AppServices.settings().getWindowBackgroundColor();

            if (color == -1) {
                color = TextTheme.getBackgroundColor(getContext());

            }
        }

        window.setBackgroundDrawable(new ColorDrawable(color));
    }

    public boolean hasWindowBackground() {
        // Reports whether the shared drawable has an image, not whether the window shows it.
        return background.hasImage();
    }

    public void setWindowBackgroundImage(Drawable drawable) {
        background.setImage(drawable);

        // backgroundView is only ever created as a BackgroundImageView, so this refresh runs
        // whenever the view exists.
        if (backgroundView instanceof BackgroundImageView) {
            ((BackgroundImageView) backgroundView).refresh();
        }
    }

    public void setWindowFilterColor(int color) {
        background.setFilterColor(color);
    }

    public void setWindowInsets(int left, int top, int right, int bottom) {
        background.setInsets(left, top, right, bottom);
    }

    public void setBlurEnabled(boolean enabled) {
        BlurHelper.setBlurEnabled(this, enabled);
    }

    public void setNightModeEnabled(boolean enabled) {
        // Reloads the progress drawable from TextTheme for the current context, as
        // styleProgressBar does at build time.
        progressBar.setProgressDrawable(TextTheme.getProgressDrawable(getContext()));
    }

    private void styleProgressBar(ProgressBar progressBar) {
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgressDrawable(TextTheme.getProgressDrawable(getContext()));
    }

    private void styleLogo(ImageView logo) {
        logo.setVisibility(View.INVISIBLE);
        ViewUtils.tint(Color.WHITE, logo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            logo.setElevation(ViewUtils.dpToPx(getContext(), 12));
        }
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        // Runs as the start action in animateShowLoading, so the cover is visible before its alpha
        // rises.
        loadingView.setVisibility(View.VISIBLE);
    }
}
