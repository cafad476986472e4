/*
 * Shows a stored page's text in a scroll area under a top bar, inside a panel that closes on a
 * swipe. onCreateView builds the view tree in code. onViewCreated reads the "id" argument and,
 * when it is present, gets the store and renderer and calls loadPage. loadPage runs buildContent
 * on an IO thread, which puts any quote above the body as markdown blockquote lines and renders
 * the result. It then passes the pair to showContent on the main thread, which saves both forms
 * for showOriginal to switch between.
 */
package app.article;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.common.fragment.BaseFragment;
import androidx.core.util.Pair;

import app.core.AppServices;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.text.TextStyler;
import app.core.data.page.Page;
import app.core.data.page.PageStore;
import app.main.graphics.DrawableUtils;
import app.main.ui.helper.ScrollUtils;
import app.ui.theme.TextTheme;

import io.noties.markwon.Markwon;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kit.ui.core.util.ThemeUtils;
import lib.common.android.util.FragmentUtils;
import lib.ui.kit.util.ViewUtils;
import lib.ui.kit.widget.OptionBar;
import lib.ui.kit.widget.SlidingPanel;
import mark.via.R;
import timber.log.Timber;
import toolkit.ui.lib.builder.ViewBuilder;

/**
 * 문서 본문을 보여주는 화면입니다.
 */
public class ArticleFragment extends BaseFragment {

    /**
     * The ids are generated once when the class loads, so every instance shares them; showOriginal
     * uses them to show or hide the matching bar items.
     */
    public static final int originalOption = View.generateViewId();
    public static final int translatedOption = View.generateViewId();
    /**
     * pageStore and markdownRenderer are assigned only in onViewCreated when an id exists, and
     * buildContent relies on both being non-null.
     */
    public PageStore pageStore;
    public Markwon markdownRenderer;
    public OptionBar optionBar;
    public TextView contentView;
    /**
     * originalText holds the markdown source and translatedText the rendered Spanned; both stay
     * null until showContent runs.
     */
    public String originalText;
    public CharSequence translatedText;

    /**
     * onViewCreated reads this bundle; without it, or with a null id, the fragment shows the
     * not-found text instead of loading.
     */
    public static Bundle newArguments(String id){
        Bundle args = new Bundle();
        args.putString("id", id);
        return  args;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle){
        // root stacks the bar above the scroll area. setupSlidingPanel attaches it to the panel,
        // and the bar's click listener clears focus inside it.
        LinearLayout root = new ViewBuilder<>(new LinearLayout(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        ).backgroundColor(ThemeUtils.resolveColor(requireContext(), R.attr.backgroundColor2))
                .apply(linearLayout -> linearLayout.setOrientation(LinearLayout.VERTICAL))
                .build();

        optionBar = new ViewBuilder<>(new OptionBar(requireContext()),
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .apply(bar -> setupToolbar(root, bar))
                .build();
        root.addView(optionBar);

        // setFillViewport stretches the text view to the full scroll height when the content is
        // shorter than the screen.
        ScrollView scroll = new ViewBuilder<>(new ScrollView(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .apply(scrollView -> {
                    ScrollUtils.setup(scrollView);
                    scrollView.setFillViewport(true);
                })
                .build();
        contentView = new ViewBuilder<>(new TextView(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        ).paddingHorizontal(TypedValue.COMPLEX_UNIT_DIP, 16)
                .paddingVertical(TypedValue.COMPLEX_UNIT_DIP, 16)
                .apply(this::styleContentView)
                .build();
        scroll.addView(contentView);
        root.addView(scroll);

        // The fragment's view is the sliding panel, not root; root is placed inside it by
        // setupSlidingPanel.
        return new ViewBuilder<>(new SlidingPanel(requireContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT))
                .apply(panel->setupSlidingPanel(root,panel))
                .build();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle){
        super.onViewCreated(view, bundle);

        String id = (getArguments() == null) ? null : getArguments().getString("id");
        if(id == null){
            contentView.setText(getString(R.string.page_not_found));

        }else{
            pageStore= AppServices.getPageStore();
            markdownRenderer = AppServices.getMarkdownRenderer();
            loadPage(id);
        }
    }

    public final void loadPage(String id){
        // Failures from the store or renderer are only logged through Timber, and the text view
        // keeps whatever it showed before.
        Single.fromCallable(()->buildContent(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bind(getViewLifecycleOwner()))
                .subscribe(this::showContent, Timber::e);

    }

    private Pair<String, Spanned> buildContent(String id){
        Page page = pageStore.getPage(id);
        String content = null;
        Spanned renderedContent = null;
        // A missing page or an empty body gives (null, null), which showContent turns into the
        // not-found message. A quote without a body is not shown.
        if(page == null || page.getBody() == null || page.getBody().isEmpty()){
            return  Pair.create(content, renderedContent);
        }
        if(page.getQuote() == null || page.getQuote().isEmpty()){
            content = page.getBody().trim();
        }else{
            // For example, quote "a\nb" and body "text" give "> a\n> b\n\ntext". Every quote line
            // becomes a blockquote line, and the blank line keeps the body out of the quote.
            content = "> "+page.getQuote().trim().replace("\n", "\n> ") + "\n\n" + page.getBody().trim();
        }
        // The pair keeps the markdown source first and the rendered Spanned second. showContent
        // reads them in that order.
        renderedContent = markdownRenderer.toMarkdown(content);
        return Pair.create(content, renderedContent);
    }

    private void showContent(Pair<String, Spanned> content){
        // buildContent sets both parts or neither, so checking first is enough.
        if(content.first == null){
            contentView.setText(getString(R.string.page_not_found));
        }else{
            originalText = content.first;
            translatedText = content.second;
            // The first display passes false, which shows the rendered text and leaves only
            // originalOption visible.
            showOriginal(false);
        }

    }

    public final void showOriginal(boolean isShowOriginal){
        // True shows originalText, the raw markdown. False shows translatedText, the rendered
        // Spanned. Exactly one of the two options stays visible and offers the other view.
        contentView.setText(isShowOriginal ? originalText : translatedText);
        optionBar.setOptionVisible(originalOption, !isShowOriginal);
        optionBar.setOptionVisible(translatedOption, isShowOriginal);

    }

    /**
     * popBackStack is asynchronous, whereas the swipe path pops immediately.
     */
    private void onBackClick(View view){
        getParentFragmentManager().popBackStack();

    }
    private void onOriginalClick(View view){
        showOriginal(true);
    }

    private void onTranslatedClick(View view){
        showOriginal(false);
    }
    private void setupToolbar(LinearLayout root, OptionBar optionBar){

        // A tap on the bar clears focus anywhere in root, for example from selected body text.
        optionBar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                ViewUtils.clearFocus(root);
            }
        });
        optionBar.setTitle(getString(R.string.email));
        optionBar.setNavigation(
                DrawableUtils.getIcon(requireContext(), R.drawable.ic_arrow_back_black_24dp, R.string.ic_arrow_back_black_24dp),
                requireContext().getString(R.string.back),
                this::onBackClick
        );
        // Visibility of both items is set by showOriginal only after content loads. On a missing
        // page or a failed load, they stay as they were added.
        optionBar.addItem(
                new OptionBar.Item(originalOption,0,null,getString(R.string.original),false),
                this::onOriginalClick
        );
        optionBar.addItem(
                new OptionBar.Item(translatedOption,0, null, getString(R.string.translated),false),
                this::onTranslatedClick

        );
    }

    private void styleContentView(TextView textView){
        TextStyler.applyTextStyle(textView, TextTheme.getBodyStyle(requireContext()));
        TextStyler.applyDefaults(textView);
        // Selectable text together with LinkMovementMethod lets links in the rendered Spanned be
        // tapped while the text can still be selected.
        textView.setTextIsSelectable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        TextStyler.applyLinkStyle(textView);

    }

    private void setupSlidingPanel(LinearLayout root, SlidingPanel panel){
        panel.attach(root);
        panel.setEdgeSize(-2);
        // The threshold is given as 200dp and converted to pixels for the current screen density.
        panel.setScrollThresHoldSize(ViewUtils.dpToPx(requireContext(), 200.0F));
        panel.setListener(new SlidingPanel.Listener(){
            @Override
            public boolean canSwipe(int edge){
                // Swiping is refused whenever FragmentUtils reports this fragment as swipe-locked.
                return !FragmentUtils.isSwipeLocked(ArticleFragment.this);
            }

            @Override
            public void onSwipe(int edge, float ratio){
                // Only a ratio of 1 or more pops the fragment, and partial swipes do nothing. A
                // hidden fragment is never popped.
                if(ratio >= 1){
                    if(!isHidden()){
                        getParentFragmentManager().popBackStackImmediate();
                    }
                }
            }
            @Override
            public void onStateChanged(int state){

            }
        });


    }



}
