/*
 * Extends ViewPager into a slideshow that advances on a timer and ignores touch. A Handler posts a
 * runnable that bumps the page index, installs a page transformer picked from the configured
 * animation list, and smooth-scrolls. The page-change listener then reposts the runnable after
 * pagerInterval, so the chain keeps running only while isAutoScrollResumed stays true and each
 * tick actually selects a new page. init swaps ViewPager's scroller for a ScrollerCustomDuration
 * by reflection, which setScrollDurationFactor later drives.
 */
package com.alremex.tvphoto.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.transforms.AccordionTransformer;
import com.alremex.tvphoto.transforms.BackgroundToForegroundTransformer;
import com.alremex.tvphoto.transforms.CubeInTransformer;
import com.alremex.tvphoto.transforms.CubeOutTransformer;
import com.alremex.tvphoto.transforms.DefaultTransformer;
import com.alremex.tvphoto.transforms.DepthPageTransformer;
import com.alremex.tvphoto.transforms.DrawerTransformer;
import com.alremex.tvphoto.transforms.FlipHorizontalTransformer;
import com.alremex.tvphoto.transforms.FlipVerticalTransformer;
import com.alremex.tvphoto.transforms.ForegroundToBackgroundTransformer;
import com.alremex.tvphoto.transforms.RotateDownTransformer;
import com.alremex.tvphoto.transforms.RotateUpTransformer;
import com.alremex.tvphoto.transforms.ScaleInOutTransformer;
import com.alremex.tvphoto.transforms.SimpleFadeTransformer;
import com.alremex.tvphoto.transforms.StackTransformer;
import com.alremex.tvphoto.transforms.TabletTransformer;
import com.alremex.tvphoto.transforms.ZoomInTransformer;
import com.alremex.tvphoto.transforms.ZoomOutSlideTransformer;
import com.alremex.tvphoto.transforms.ZoomOutTransformer;

import es.dmoral.toasty.Toasty;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class SlideshowViewPager extends ViewPager {

    /**
     * Only read in the two-argument constructor to seed isAutoScrollResumed, so auto-scroll starts
     * paused.
     */
    private boolean isAutoScroll = false;
    /**
     * Along with the two ratios below, read from the LoopingViewPager styleable in the
     * two-argument constructor.
     */
    protected boolean wrapContent = true;
    protected float aspectRatio;
    protected float itemAspectRatio;
    Set<String> defaultTransform = new HashSet<String>();
    /**
     * Set together with animationSlideshowNumber by setSlideshowAnimations; the count chooses
     * between a fixed, a default or a random transformer.
     */
    List<String> animationSlideshowList;
    int animationNumber;
    int animationSlideshowNumber;
    /**
     * Milliseconds, as passed to Handler.postDelayed; 5000 means a tick every five seconds.
     */
    private int pagerInterval = 5000;
    private int previousPosition = 0;
    /**
     * Mirrors the selected page; the runnable bumps it before scrolling and onPageSelected
     * overwrites it with the real selection.
     */
    private int currentPagePosition = 0;
    /**
     * Gate read by the runnable and the listener; while false no tick scrolls and none is
     * rescheduled.
     */
    private boolean isAutoScrollResumed = false;
    private double scrollSpeed = 6;

    // Handler and runnable for autoScroll
    private Handler autoScrollHandler = new Handler();
    private Runnable autoScrollRunnable = new Runnable() {

        public void run() {
            // Needs an adapter, resumed state and at least two pages; if any check fails nothing
            // happens and no new tick is posted, so the chain stops until a resume method posts
            // again.
            if (getAdapter() != null && isAutoScrollResumed && (getAdapter().getCount() >= 2)) {
                currentPagePosition = currentPagePosition + 1;

                // Chosen before the scroll so this very transition uses the new transformer.
                setSlideshowAnimation();
                // The smooth scroll fires onPageSelected, which schedules the next tick.
                setCurrentItem(currentPagePosition, true);
            }
        }
    };

    /**
     * Latest and prior scroll states, both updated by the listener.
     */
    private int previousScrollState = 0;
    private int scrollState = 0;

    /**
     * Stays null if the reflective swap in init fails.
     */
    private ScrollerCustomDuration mScroller = null;

    public SlideshowViewPager(Context context) {
        super(context);
        init();
    }

    public SlideshowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        defaultTransform.add("ZoomOutSlideTransformer");

        // Attributes are read by raw index into the styleable array, with defaults true for
        // wrapContent and 0 for both ratios.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoopingViewPager,
                0, 0);
        try {
            wrapContent = styledAttrs.getBoolean(5, true);
            aspectRatio = styledAttrs.getFloat(4, 0);
            itemAspectRatio = styledAttrs.getFloat(2, 0);
            isAutoScrollResumed = isAutoScroll;
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            styledAttrs.recycle();
        }
        // The one-argument constructor reaches init too but skips attribute parsing and the
        // default transform entry.
        init();
    }

    /**
     * Holds the caller's list by reference but caches its size, so entries added later are never
     * chosen at random beyond the cached count.
     */
    public void setSlideshowAnimations(List<String> animationList) {
        animationSlideshowList = animationList;
        animationSlideshowNumber = animationSlideshowList.size();
    }

    /**
     * Depends on the custom scroller installed in init; mScroller is null if that step failed.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }

    protected void init() {

        // Replace the pager's scroller with one whose duration can be scaled
        try {
            // Reads ViewPager's private mScroller and static sInterpolator fields, builds a
            // replacement that reuses the same interpolator (static, hence get(null)), and writes
            // it into this pager.
            Class viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }

        OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
            // Records the settled page each time the scroll offset returns to zero.
            float currentPosition = 0;

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset == 0) {
                    currentPosition = position;
                }
            }

            public void onPageSelected(int position) {

                previousPosition = currentPagePosition;
                currentPagePosition = position;

                // Clearing first keeps one pending tick; every selection restarts the full
                // interval, replacing a tick already posted by a resume call.
                if (isAutoScrollResumed) {
                    autoScrollHandler.removeCallbacks(autoScrollRunnable);
                    autoScrollHandler.postDelayed(autoScrollRunnable, pagerInterval);
                }


            }

            public void onPageScrollStateChanged(int state) {
                previousScrollState = scrollState;
                scrollState = state;

            }
        };

        addOnPageChangeListener(onPageChangeListener);
        // Starts at index 1, the same page reset returns to.
        setCurrentItem(1, false);
    }

    /**
     * Does not clear a pending tick first, so repeated calls can queue more than one.
     */
    public void resumeAutoScroll() {
        isAutoScrollResumed = true;
        autoScrollHandler.postDelayed(autoScrollRunnable, pagerInterval);
    }

    public void resumeAutoScrollZero() {
        isAutoScrollResumed = true;
        // Integer division: an interval of 5000 gives a first tick after 2500 ms.
        autoScrollHandler.postDelayed(autoScrollRunnable, pagerInterval / 2);
    }

    /**
     * Clears the flag as well as the queued tick, so a runnable already running also does nothing.
     */
    public void pauseAutoScroll() {
        isAutoScrollResumed = false;
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Leaves the flag true, so the next page selection, such as one made by reset, restarts the
     * chain.
     */
    public void breakAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Same as pauseAutoScroll plus a Toasty message with the paused string and icon.
     */
    public void pauseAutoScrollToast() {
        isAutoScrollResumed = false;
        Toasty.normal(getContext(), getResources().getString(R.string.slideshow_paused), getResources().getDrawable(R.drawable.ic_control_pause)).show();
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Same as resumeAutoScroll plus a Toasty message with the started string and icon.
     */
    public void resumeAutoScrollToast() {
        isAutoScrollResumed = true;
        Toasty.normal(getContext(), getResources().getString(R.string.slideshow_started), getResources().getDrawable(R.drawable.ic_control_play)).show();
        autoScrollHandler.postDelayed(autoScrollRunnable, pagerInterval);
    }

    /**
     * Jumps without animation; if the page changes, onPageSelected also runs and reposts a tick
     * when resumed.
     */
    public void reset() {
        int newPos = 1;
        setCurrentItem(newPos, false);
        currentPagePosition = newPos;
    }

    public void setAutoScroll(boolean enabled) {
        if (enabled) {
            resumeAutoScroll();
        } else {
            pauseAutoScroll();
        }
    }

    public boolean getAutoScroll() {
        return isAutoScrollResumed;
    }

    /**
     * Applies from the next scheduling; a tick already posted keeps its old delay.
     */
    public void setPagerInterval(int pagerInterval) {
        this.pagerInterval = pagerInterval;
    }

    /**
     * Pause then resume restarts the timer from a full interval and forces the flag on.
     */
    private void resetAutoScroll() {
        pauseAutoScroll();
        resumeAutoScroll();
    }

    /**
     * With one entry that name is always used, with none ZoomOutSlideTransformer is used,
     * otherwise one entry is picked at random; for three entries the index is 0, 1 or 2.
     */
    public void setSlideshowAnimation() {
        int k = -1;
        int animationSlideshowNumber = this.animationSlideshowNumber;
        int randomNumberInRange = 0;
        String animationType = "";
        if (animationSlideshowNumber == 1) {
            animationType = animationSlideshowList.get(0);
        } else if (animationSlideshowNumber == 0) {
            animationType = "ZoomOutSlideTransformer";
        } else {
            randomNumberInRange = getRandomNumberInRange(0, animationSlideshowNumber - 1);
            animationType = animationSlideshowList.get(randomNumberInRange);
        }
        // Maps the name to a code; an unknown name leaves k at -1, which falls to the default
        // branch.
        switch (animationType) {
            case "AccordionTransformer":
                k = 0;
                break;
            case "BackgroundToForegroundTransformer":
                k = 1;
                break;
            case "CubeInTransformer":
                k = 2;
                break;
            case "CubeOutTransformer":
                k = 3;
                break;
            case "DefaultTransformer":
                k = 4;
                break;
            case "DepthPageTransformer":
                k = 5;
                break;
            case "DrawerTransformer":
                k = 6;
                break;
            case "FlipHorizontalTransformer":
                k = 7;
                break;
            case "FlipVerticalTransformer":
                k = 8;
                break;
            case "ForegroundToBackgroundTransformer":
                k = 9;
                break;
            case "RotateDownTransformer":
                k = 10;
                break;
            case "RotateUpTransformer":
                k = 11;
                break;
            case "ScaleInOutTransformer":
                k = 12;
                break;
            case "SimpleFadeTransformer":
                k = 13;
                break;
            case "StackTransformer":
                k = 14;
                break;
            case "TabletTransformer":
                k = 15;
                break;
            case "ZoomInTransformer":
                k = 16;
                break;
            case "ZoomOutSlideTransformer":
                k = 17;
                break;
            case "ZoomOutTransformer":
                k = 18;
                break;
        }
        // Builds a new transformer instance on each tick; true asks ViewPager to draw pages in
        // reverse order.
        switch (k) {
            case 0:
                setPageTransformer(true, new AccordionTransformer());
                break;
            case 1:
                setPageTransformer(true, new BackgroundToForegroundTransformer());
                break;
            case 2:
                setPageTransformer(true, new CubeInTransformer());
                break;
            case 3:
                setPageTransformer(true, new CubeOutTransformer());
                break;
            case 4:
                setPageTransformer(true, new DefaultTransformer());
                break;
            case 5:
                setPageTransformer(true, new DepthPageTransformer());
                break;
            case 6:
                setPageTransformer(true, new DrawerTransformer());
                break;
            case 7:
                setPageTransformer(true, new FlipHorizontalTransformer());
                break;
            case 8:
                setPageTransformer(true, new FlipVerticalTransformer());
                break;
            case 9:
                setPageTransformer(true, new ForegroundToBackgroundTransformer());
                break;
            case 10:
                setPageTransformer(true, new RotateDownTransformer());
                break;
            case 11:
                setPageTransformer(true, new RotateUpTransformer());
                break;
            case 12:
                setPageTransformer(true, new ScaleInOutTransformer());
                break;
            case 13:
                setPageTransformer(true, new SimpleFadeTransformer());
                break;
            case 14:
                setPageTransformer(true, new StackTransformer());
                break;
            case 15:
                setPageTransformer(true, new TabletTransformer());
                break;
            case 16:
                setPageTransformer(true, new ZoomInTransformer());
                break;
            case 17:
                setPageTransformer(true, new ZoomOutSlideTransformer());
                break;
            case 18:
                setPageTransformer(true, new ZoomOutTransformer());
                break;
            // Reached for unknown names and falls back to ZoomOutSlideTransformer.
            default:
                setPageTransformer(true, new ZoomOutSlideTransformer());
                break;
        }
    }

    /**
     * Returns a value in [min, max] inclusive: for 0 and 4, nextInt(5) gives 0 to 4 and adding min
     * keeps that range. Equal bounds throw, so setSlideshowAnimation calls it only with two or
     * more entries.
     */
    private static int getRandomNumberInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        // A fresh Random is created on every call.
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * Returning false here and in onTouchEvent keeps swipes from paging, so pages change only
     * through code.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

}
