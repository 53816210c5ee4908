/*
 * Replaces the Leanback browse title bar with a FrameLayout that holds a badge image, a title text
 * and four orb views. An inner TitleViewAdapter forwards every call Leanback makes to this view's
 * public methods, so Leanback reaches the layout only through getTitleViewAdapter. Only the first
 * orb acts as the search affordance: it receives the click listener, colors, color animation and
 * focus. The flags field, set by updateComponentsVisibility, is shared with the search-visibility
 * check. When focus leaves toward the right or downward, a delayed main-thread task swaps the
 * first orb's icon and slides the other three orbs left as they fade out.
 */
package com.alremex.tvphoto.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;

import com.alremex.tvphoto.R;

public class CustomTitleView extends FrameLayout implements TitleViewAdapter.Provider {
    /**
     * Each override delegates to the matching method below, keeping the Leanback contract in one
     * place.
     */
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            return CustomTitleView.this.getSearchAffordanceView();
        }

        @Override
        public void setOnSearchClickedListener(View.OnClickListener listener) {
            CustomTitleView.this.setOnSearchClickedListener(listener);
        }

        @Override
        public void setAnimationEnabled(boolean enable) {
            CustomTitleView.this.enableAnimation(enable);
        }

        @Override
        public Drawable getBadgeDrawable() {
            return CustomTitleView.this.getBadgeDrawable();
        }

        @Override
        public SearchOrbView.Colors getSearchAffordanceColors() {
            return CustomTitleView.this.getSearchAffordanceColors();
        }

        @Override
        public CharSequence getTitle() {
            return CustomTitleView.this.getTitle();
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
            CustomTitleView.this.setBadgeDrawable(drawable);
        }

        @Override
        public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
            CustomTitleView.this.setSearchAffordanceColors(colors);
        }

        @Override
        public void setTitle(CharSequence titleText) {
            CustomTitleView.this.setTitle(titleText);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            CustomTitleView.this.updateComponentsVisibility(flags);
        }
    };
    private TextView mTextView;
    private ImageView mBadgeView;
    private SearchOrbView mSearchOrbView1;
    private SearchOrbView mSearchOrbView2;
    private SearchOrbView mSearchOrbView3;
    private SearchOrbView mSearchOrbView4;
    private boolean mHasSearchListener = false;
    /**
     * Mask used for the search-visibility check until Leanback first calls
     * updateComponentsVisibility.
     */
    private int flags = 6;
    /**
     * Three slide-and-fade sets with growing distances, built once in the constructor and reused
     * on every focus exit.
     */
    private AnimationSet animationSetOut1, animationSetOut2, animationSetOut3;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.browseTitleViewStyle);
    }

    public CustomTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.custom_title_view, this);

        mBadgeView = rootView.findViewById(R.id.title_badge);
        mTextView = rootView.findViewById(R.id.title_text);
        mSearchOrbView1 = rootView.findViewById(R.id.title_orb1);
        mSearchOrbView2 = rootView.findViewById(R.id.title_orb2);
        mSearchOrbView3 = rootView.findViewById(R.id.title_orb3);
        mSearchOrbView4 = rootView.findViewById(R.id.title_orb4);

        // The delayed task in focusSearch swaps in the menu icon only while this tag equals the
        // string "null". It calls toString on the tag, so the tag must never be set to a real
        // null.
        mSearchOrbView1.setTag("null");

        // Each set moves its orb left with fill-after over 300 ms and fades it to transparent over
        // 200 ms. The distances are 60, 120 and 180 px, so the farther orbs slide farther. A
        // single AlphaAnimation instance is added to all three sets.
        animationSetOut1 = new AnimationSet(true);
        TranslateAnimation translateOut = new TranslateAnimation(
                0,-60,
                0,0
        );
        translateOut.setDuration(300);
        translateOut.setFillAfter(true);
        animationSetOut1.addAnimation(translateOut);
        AlphaAnimation animationOut = new AlphaAnimation(1,0);
        animationOut.setStartOffset(0);
        animationOut.setDuration(200);
        animationSetOut1.addAnimation(animationOut);

        animationSetOut2 = new AnimationSet(true);
        translateOut = new TranslateAnimation(
                0,-120,
                0,0
        );
        translateOut.setDuration(300);
        translateOut.setFillAfter(true);
        animationSetOut2.addAnimation(translateOut);
        animationSetOut2.addAnimation(animationOut);

        animationSetOut3 = new AnimationSet(true);
        translateOut = new TranslateAnimation(
                0,-180,
                0,0
        );
        translateOut.setDuration(300);
        translateOut.setFillAfter(true);
        animationSetOut3.addAnimation(translateOut);
        animationSetOut3.addAnimation(animationOut);


        // Turning off clipping lets the orbs draw outside this view's bounds while they slide
        // left.
        setClipToPadding(false);
        setClipChildren(false);
    }

    public void setTitle(CharSequence title) {
        mTextView.setText(title);
        updateBadgeVisibility();
    }

    public CharSequence getTitle() {
        return mTextView.getText();
    }

    public void setBadgeDrawable(Drawable drawable) {
        mBadgeView.setImageDrawable(drawable);
        updateBadgeVisibility();
    }

    public Drawable getBadgeDrawable() {
        return mBadgeView.getDrawable();
    }

    public void setOnSearchClickedListener(View.OnClickListener listener) {
        // The search orb only becomes visible when a listener exists and the search flag is set.
        mHasSearchListener = listener != null;
        mSearchOrbView1.setOnOrbClickedListener(listener);
        updateSearchOrbViewVisiblity();
    }

    public View getSearchAffordanceView() {
        return mSearchOrbView1;
    }

    public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
        mSearchOrbView1.setOrbColors(colors);
    }

    public SearchOrbView.Colors getSearchAffordanceColors() {
        return mSearchOrbView1.getOrbColors();
    }

    public void enableAnimation(boolean enable) {
        // Color animation runs only when it is requested and the orb currently holds focus.
        mSearchOrbView1.enableOrbColorAnimation(enable && mSearchOrbView1.hasFocus());
    }
    public void updateComponentsVisibility(int flags) {
        this.flags = flags;
        // With branding on, updateBadgeVisibility chooses between the badge and the text; with
        // branding off, both are removed from layout.
        if ((flags & TitleViewAdapter.BRANDING_VIEW_VISIBLE) == TitleViewAdapter.BRANDING_VIEW_VISIBLE) {
            updateBadgeVisibility();
        } else {
            mBadgeView.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
        }

        updateSearchOrbViewVisiblity();
    }


    private void updateSearchOrbViewVisiblity() {
        boolean searchVisible = mHasSearchListener && (flags & TitleViewAdapter.SEARCH_VIEW_VISIBLE)
                == TitleViewAdapter.SEARCH_VIEW_VISIBLE;
        // INVISIBLE rather than GONE keeps the orb's space, so the rest of the title row does not
        // shift.
        mSearchOrbView1.setVisibility(searchVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The badge and the title text are mutually exclusive: a badge drawable hides the text, and no
     * drawable shows the text.
     */
    private void updateBadgeVisibility() {
        if (mBadgeView.getDrawable() != null) {
            mBadgeView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(GONE);
        } else {
            mBadgeView.setVisibility(View.GONE);
            mTextView.setVisibility(VISIBLE);
        }
    }

    public TitleViewAdapter getTitleViewAdapter() {
        return mTitleViewAdapter;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View v = null;

        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            int id = direction == View.FOCUS_LEFT
                    ? focused.getNextFocusLeftId()
                    : focused.getNextFocusRightId();

            if (id != View.NO_ID) {
                v = findViewById(id);
            }
        }

        if (v != null && v.isFocusable()) return v;
        if (direction == View.FOCUS_RIGHT || direction == View.FOCUS_DOWN) {
            // The 100 ms delay runs the collapse after focus has moved; the task is queued on
            // every right or down search that falls through.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSearchOrbView1.getTag().toString().equals("null")) {
                        mSearchOrbView1.setOrbIcon(
                                AppCompatResources.getDrawable(getContext(), R.drawable.ic_menu));
                    }

                    // The orbs are hidden before animating; a ViewGroup still draws a child with a
                    // running animation, so they visibly slide out and then stay hidden.
                    mSearchOrbView2.setVisibility(INVISIBLE);
                    mSearchOrbView3.setVisibility(INVISIBLE);
                    mSearchOrbView4.setVisibility(INVISIBLE);

                    mSearchOrbView2.startAnimation(animationSetOut1);
                    mSearchOrbView3.startAnimation(animationSetOut2);
                    mSearchOrbView4.startAnimation(animationSetOut3);

                }
            }, 100);

        }

        return super.focusSearch(focused, direction);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Give the search affordance focus first, if it can take it.
        if (getSearchAffordanceView().requestFocus()) {
            return true;
        } else {
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
    }
}
