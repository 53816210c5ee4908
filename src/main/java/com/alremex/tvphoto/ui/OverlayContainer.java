/*
 * Builds a screensaver overlay that shows a clock, an album name and a photo name, configured from
 * shared preferences read once during construction. Init inflates the layout, hides the disabled
 * items, places the clock at the top or bottom, fades the container in after a delay, then starts
 * slow endless drift animations. A SystemClockManager created in init starts when the view
 * attaches to a window and stops on detach, and its onTimeChanged callbacks rewrite the clock
 * text. The relative-position setters translate the whole view within the screen area.
 */
package com.alremex.tvphoto.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.helper.SharedPrefs;

import java.text.SimpleDateFormat;

public class OverlayContainer extends LinearLayout implements SystemClockManager.SystemClockListener {

    private static final String TAG = OverlayContainer.class.getSimpleName();

    /**
     * Static, so every instance shares one formatter, and each init replaces it according to the
     * system 24-hour setting.
     */
    private static SimpleDateFormat sHoursMinutesFormat;
    private static SharedPrefs prefs;

    private RelativeLayout overlayContainer;
    private LinearLayout mTextOverlay;
    private TextView mHoursMinutesView;
    /**
     * Clock drift target offsets in pixels. The default (-30, -30) drifts up and left for bottom
     * placement; top placement switches Y to +30 so the clock drifts downward.
     */
    private int toXclock = -30;
    private int toYclock = -30;
    private TextSwitcher mAlbumView;
    private TextSwitcher mTitleView;
    private SystemClockManager mSystemClockManager;
    private float mScreenHeight;
    private float mScreenWidth;
    private float mRelativePositionX;
    private float mRelativePositionY;
    private float mHeight;
    private float mWidth;
    /**
     * Whole-minute count that onTimeChanged compares against elapsedRealTime / 60000.
     */
    long mHhmm = 0;

    public OverlayContainer(Context context) {
        super(context);
        init(context);
    }

    public OverlayContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverlayContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        prefs = new SharedPrefs(context, context.getPackageName() + "_preferences");

        if (DateFormat.is24HourFormat(context)) {
            sHoursMinutesFormat = new SimpleDateFormat("HH:mm");
        } else {
            sHoursMinutesFormat = new SimpleDateFormat("h:mm");
        }

        // Defaults are bottom placement and transparency on. The clock, album and file name items
        // each stay off unless they are enabled.
        String position = prefs.getString("settings_screensaver_clock_position", "bottom");
        Boolean transparency = prefs.getBoolean("settings_screensaver_overlay_transparency", true);
        // Final because the animator listener below reads it after init returns.
        final Boolean clockSwitch = prefs.getBoolean("settings_screensaver_clock_switch", false);
        Boolean albumNameSwitch = prefs.getBoolean("settings_screensaver_album_switch", false);
        Boolean photoNameSwitch = prefs.getBoolean("settings_screensaver_filename_switch", false);

        LayoutInflater.from(context).inflate(R.layout.overlay_container, this);

        overlayContainer = findViewById(R.id.overlay_container);
        mTextOverlay = findViewById(R.id.text_overlay);
        mHoursMinutesView = findViewById(R.id.hours_minutes);
        mAlbumView = findViewById(R.id.album_name);
        mTitleView = findViewById(R.id.photo_name);

        // GONE rather than INVISIBLE, so a hidden item takes no layout space.
        if (!clockSwitch) mHoursMinutesView.setVisibility(View.GONE);
        if (!albumNameSwitch) mAlbumView.setVisibility(View.GONE);
        if (!photoNameSwitch) mTitleView.setVisibility(View.GONE);

        // Both switchers share this one pair of animations, so every listener callback touches the
        // current views of both switchers.
        final Animation inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        final Animation outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The shadow is removed for the duration of the fade and restored at the end with
                // radius 3 and offset (1, 1).
                TextView t1 = (TextView) mAlbumView.getCurrentView();
                TextView t2 = (TextView) mTitleView.getCurrentView();
                t1.setShadowLayer(0,0,0,0);
                t2.setShadowLayer(0,0,0,0);
                t1.invalidate();
                t2.invalidate();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TextView t1 = (TextView) mAlbumView.getCurrentView();
                TextView t2 = (TextView) mTitleView.getCurrentView();
                t1.setShadowLayer(3,1,1, getResources().getColor(R.color.shadow));
                t2.setShadowLayer(3,1,1, getResources().getColor(R.color.shadow));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                TextView t1 = (TextView) mAlbumView.getCurrentView();
                TextView t2 = (TextView) mTitleView.getCurrentView();
                t1.setShadowLayer(0,0,0,0);
                t2.setShadowLayer(0,0,0,0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TextView t1 = (TextView) mAlbumView.getCurrentView();
                TextView t2 = (TextView) mTitleView.getCurrentView();
                t1.setShadowLayer(3,1,1, getResources().getColor(R.color.shadow));
                t2.setShadowLayer(3,1,1, getResources().getColor(R.color.shadow));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAlbumView.setInAnimation(inAnimation);
        mAlbumView.setOutAnimation(outAnimation);

        mTitleView.setInAnimation(inAnimation);
        mTitleView.setOutAnimation(outAnimation);

        // The cast requires the clock view's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) mHoursMinutesView.getLayoutParams();


        // A position other than "top" or "bottom" adds no rule, so the clock keeps its placement
        // from the layout XML.
        if (position.equals("top")) {
            clockParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mHoursMinutesView.setLayoutParams(clockParams);
        }

        if (position.equals("bottom")) {
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) mTextOverlay.getLayoutParams();

            clockParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mHoursMinutesView.setLayoutParams(clockParams);

            // In bottom mode the text block sits left of the clock so the two do not overlap.
            textParams.addRule(RelativeLayout.LEFT_OF, R.id.hours_minutes);
            mTextOverlay.setLayoutParams(textParams);
        }

        overlayContainer.setVisibility(View.VISIBLE);

        // The container starts fully transparent, waits 2000 ms, then fades over 1000 ms to 0.6
        // alpha with transparency on, or to 1 with it off.
        overlayContainer.setAlpha(0f);
        float alphaValue = 1;
        if (transparency) alphaValue = 0.6f;

        overlayContainer
                .animate()
                .setStartDelay(2000)
                .setDuration(1000)
                .alpha(alphaValue)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {


                        // The drift animations start only after the fade-in has ended.
                        if (clockSwitch) {

                            mHoursMinutesView.setShadowLayer(3, 1, 1, getResources().getColor(R.color.shadow));

                            if (position.equals("top")) {
                                toXclock = -30;
                                toYclock = 30;
                            }

                            // Moves from (0, 0) to (toXclock, toYclock) over 600000 ms, ten
                            // minutes each way. REVERSE with INFINITE makes it swing back and
                            // forth endlessly.
                            TranslateAnimation textAnim = new TranslateAnimation(0, toXclock, 0, toYclock);
                            textAnim.setDuration(600000L);
                            textAnim.setRepeatCount(Animation.INFINITE);
                            textAnim.setRepeatMode(Animation.REVERSE);
                            mHoursMinutesView.startAnimation(textAnim);
                        }

                        if (albumNameSwitch || photoNameSwitch) {
                            // The text block drifts 30 px right and 30 px up on the same
                            // ten-minute back-and-forth cycle.
                            TranslateAnimation textAnim = new TranslateAnimation(0, 30, 0, -30);
                            textAnim.setDuration(600000L);
                            textAnim.setRepeatCount(Animation.INFINITE);
                            textAnim.setRepeatMode(Animation.REVERSE);
                            mTextOverlay.startAnimation(textAnim);
                        }
                    }
                });


        // Only registers this view as the listener; ticking begins in onAttachedToWindow.
        mSystemClockManager = new SystemClockManager(this);

        // Defaults to the centre of the free space on both axes.
        mRelativePositionX = .5f;
        mRelativePositionY = .5f;

    }

    public void startTicking() {
        mSystemClockManager.start();
    }

    public void stopTicking() {
        mSystemClockManager.stop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticking is tied to window attachment and matched by stopTicking in onDetachedFromWindow.
        startTicking();
    }

    public void setRelativePositionX(float relativePositionX) {
        mRelativePositionX = relativePositionX;
        adjustRelativePositions();
    }

    public float getRelativePositionX() {
        return mRelativePositionX;
    }

    public void setRelativePositionY(float relativePositionY) {
        mRelativePositionY = relativePositionY;
        adjustRelativePositions();
    }

    public float getRelativePositionY() {
        return mRelativePositionY;
    }

    private void adjustRelativePositions() {
        // Translation is the fraction times the free space. For example, 0.5 with a screen width
        // of 1920 and a view width of 400 gives 760.
        float x = mRelativePositionX * (mScreenWidth - mWidth);
        setTranslationX(x);
        float y = mRelativePositionY * (mScreenHeight - mHeight);
        setTranslationY(y);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTicking();
        super.onDetachedFromWindow();
    }

    @Override
    public void onTimeChanged(long elapsedRealTime) {
        // Integer division reduces the milliseconds to whole minutes. The text is rewritten only
        // when that count differs from mHhmm.
        if (elapsedRealTime/(60*1000) != mHhmm) {
            // SimpleDateFormat treats the long value as a millisecond timestamp.
            final String timeString = sHoursMinutesFormat.format(elapsedRealTime);
            if (mHoursMinutesView != null) {
                mHoursMinutesView.setText(timeString);
            }
        }
    }

}
