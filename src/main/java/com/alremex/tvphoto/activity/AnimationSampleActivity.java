/*
 * Demonstrates page transition effects on a full-screen pager moved only by the D-pad left and
 * right keys. onCreate copies the name and class-name string arrays into versions one entry
 * longer, hides the system bars, and installs an adapter whose page count is that longer length.
 * Each key release moves currentItem by one, pulses the matching arrow, fades the effect's name
 * into a text switcher, installs the transformer picked by that name and only then scrolls the
 * pager. The adapter alternates two sample drawables loaded with Glide and tags each page with its
 * position.
 */
package com.alremex.tvphoto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alremex.tvphoto.R;
import com.alremex.tvphoto.transforms.ABaseTransformer;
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
import com.alremex.tvphoto.transforms.StackTransformer;
import com.alremex.tvphoto.transforms.TabletTransformer;
import com.alremex.tvphoto.transforms.ZoomInTransformer;
import com.alremex.tvphoto.transforms.ZoomOutSlideTransformer;
import com.alremex.tvphoto.transforms.ZoomOutTransformer;
import com.alremex.tvphoto.viewpager.ViewPagerCustomDuration;
import uk.co.senab.photoview.PhotoView;

public class AnimationSampleActivity extends Activity {
    /**
     * Pager whose transformer is replaced before every key-driven page change; touches on it are
     * swallowed.
     */
    ViewPagerCustomDuration vp;

    /**
     * Shows the current effect name, cross-fading over 300 ms on each change.
     */
    TextSwitcher nameTransform;
    /**
     * Raw effect names and class-name keys from resources; both are read with the same index, as
     * parallel lists.
     */
    String[] transformName;
    String[] transformValue;

    /**
     * Copies of the resource arrays with the last entry repeated once more at the end, so n
     * entries become n+1; for example [A, B, C] becomes [A, B, C, C].
     */
    String[] transformName1;
    String[] transformValue1;
    /**
     * Arrow images that briefly shrink and dim when their key is released.
     */
    ImageView dpadLeft, dpadRight;
    /**
     * Set both by the key handler's tag lookup and by each page the adapter builds, so it holds
     * whichever ran last.
     */
    PhotoView photoView;
    /**
     * Page the adapter last reported as primary.
     */
    View mCurrentView;
    /**
     * Index of the page being shown, kept between 0 and imageCount by the key handler.
     */
    int currentItem = 0;
    /**
     * Highest page index, equal to the number of names in the resource array.
     */
    int imageCount;
    /**
     * Toggles between 1 and 2 with every page built, choosing which sample drawable the next page
     * gets.
     */
    int sampleDrawable = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets touches outside the window pass to windows behind it and reports them to this
        // window as outside events.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        //initialize names
        transformName = getResources().getStringArray(R.array.transformName);
        // Needs at least one name: with an empty array the only pass takes the a == length branch,
        // reads index -1 and throws ArrayIndexOutOfBoundsException. The loop runs a from 0 to
        // length inclusive, copying each entry and, on the extra last pass, repeating the final
        // one.
        transformName1 = new String[transformName.length+1];
        int a = 0;
        while (a <= transformName.length) {
            if (a == transformName.length) {
                transformName1[a] = transformName[a-1];
            } else {
                transformName1[a] = transformName[a];
            }
            a++;
        }
        //initialize classnames
        transformValue = getResources().getStringArray(R.array.transformValue);
        // Same one-longer copy for the class-name keys, which must have as many entries as the
        // names so the shared index stays in range for both.
        transformValue1 = new String[transformValue.length+1];
        int b = 0;
        while (b <= transformValue.length) {
            if (b == transformValue.length) {
                transformValue1[b] = transformValue[b-1];
            } else {
                transformValue1[b] = transformValue[b];
            }
            b++;
        }

        //hide navigationbar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.activity_transform_pager);

        nameTransform = findViewById(R.id.transform_name);
        // Starts on the first name to match currentItem 0; later changes go through setText so
        // they fade.
        nameTransform.setCurrentText(transformName1[0]);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        in.setDuration(300);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        out.setDuration(300);
        // Platform fade animations, shortened to 300 ms each.
        nameTransform.setInAnimation(in);
        nameTransform.setOutAnimation(out);
        dpadLeft = findViewById(R.id.dpad_left);
        dpadRight = findViewById(R.id.dpad_right);
        // With n names the pager has n+1 pages, indices 0 to n, so imageCount is n and each name
        // belongs to one boundary between neighbouring pages.
        imageCount = transformName1.length -1;

        vp = findViewById(R.id.view_pager);
        vp.setScrollDurationFactor(10);

        SamplePagerAdapter adapter = new SamplePagerAdapter();

        vp.setAdapter(adapter);

        //disable user swipe
        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Looks up the shown page by its Integer tag, matching the position the adapter stored
        // with setTag.
        photoView = vp.findViewWithTag(currentItem);
        // Down events for both arrows return false without reaching super, so views in the window
        // never get these keys; only the release moves the pager, one page per press.
        if (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (e.getAction() == KeyEvent.ACTION_UP) {
                // At page 0 the release is still consumed but nothing changes.
                if (currentItem > 0) {
                    currentItem--;
                    // Pulse: 100 ms down to 70% size and opacity, then 100 ms back to full.
                    dpadLeft.animate().scaleX(0.7f).scaleY(0.7f).alpha(0.7f).setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            dpadLeft.animate().scaleX(1).scaleY(1).alpha(1).setDuration(100);
                        }
                    });
                    // Going left uses the entry at the new index. From page 2 to page 1 the name
                    // and effect come from index 1, the same entry used going right from 1 to 2,
                    // so each boundary shows one effect in both directions.
                    nameTransform.setText(transformName1[currentItem]);
                    // Known keys map to a transformer instance and any other key falls back to
                    // ZoomOutSlideTransformer. A String switch compares with equals, so resource
                    // values must match these case-sensitive literals exactly.
                    switch (transformValue1[currentItem]) {
                        case "SimpleFadeTransformer":
                            // Inline cross-fade. Within one page width, translationX of
                            // -position*width cancels the pager's own slide so the page stays
                            // still while alpha is 1-|position|; at position 0.25 it is shifted
                            // back a quarter width and drawn at 0.75 alpha. At the centre it is
                            // fully opaque; one width or more away it is invisible.
                            vp.setPageTransformer(true, new ABaseTransformer() {
                                @Override
                                protected void onTransform(View page, float position) {
                                    if (position <= -1.0F || position >= 1.0F) {
                                        page.setTranslationX(page.getWidth() * position);
                                        page.setAlpha(0.0F);
                                    } else if (position == 0.0F) {
                                        page.setTranslationX(page.getWidth() * position);
                                        page.setAlpha(1.0F);
                                    } else {
                                        page.setTranslationX(page.getWidth() * -position);
                                        page.setAlpha(1.0F - Math.abs(position));
                                    }
                                }
                            });
                            break;
                        case "DepthPageTransformer":
                            vp.setPageTransformer(true, new DepthPageTransformer());
                            break;
                        case "BackgroundToForegroundTransformer":
                            vp.setPageTransformer(true, new BackgroundToForegroundTransformer());
                            break;
                        case "ForegroundToBackgroundTransformer":
                            vp.setPageTransformer(true, new ForegroundToBackgroundTransformer());
                            break;
                        case "RotateUpTransformer":
                            vp.setPageTransformer(true, new RotateUpTransformer());
                            break;
                        case "RotateDownTransformer":
                            vp.setPageTransformer(true, new RotateDownTransformer());
                            break;
                        case "FlipHorizontalTransformer":
                            vp.setPageTransformer(true, new FlipHorizontalTransformer());
                            break;
                        case "FlipVerticalTransformer":
                            vp.setPageTransformer(true, new FlipVerticalTransformer());
                            break;
                        case "ZoomInTransformer":
                            vp.setPageTransformer(true, new ZoomInTransformer());
                            break;
                        case "StackTransformer":
                            vp.setPageTransformer(true, new StackTransformer());
                            break;
                        case "TabletTransformer":
                            vp.setPageTransformer(true, new TabletTransformer());
                            break;
                        case "CubeInTransformer":
                            vp.setPageTransformer(true, new CubeInTransformer());
                            break;
                        case "ZoomOutSlideTransformer":
                            vp.setPageTransformer(true, new ZoomOutSlideTransformer());
                            break;
                        case "DrawerTransformer":
                            vp.setPageTransformer(true, new DrawerTransformer());
                            break;
                        case "CubeOutTransformer":
                            vp.setPageTransformer(true, new CubeOutTransformer());
                            break;
                        case "DefaultTransformer":
                            vp.setPageTransformer(true, new DefaultTransformer());
                            break;
                        case "AccordionTransformer":
                            vp.setPageTransformer(true, new AccordionTransformer());
                            break;
                        case "ZoomOutTransformer":
                            vp.setPageTransformer(true, new ZoomOutTransformer());
                            break;
                        case "ScaleInOutTransformer":
                            vp.setPageTransformer(true, new ScaleInOutTransformer());
                            break;
                        default:
                            vp.setPageTransformer(true, new ZoomOutSlideTransformer());
                            break;
                    }

                    // The transformer is set before this call so the scroll it starts uses the new
                    // effect.
                    vp.setCurrentItem(currentItem);
                }
                return true;
            }
            return false;

        }
        else if (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (e.getAction() == KeyEvent.ACTION_UP) {
                // Stops at imageCount, the last of the n+1 pages; the release there is still
                // consumed.
                if (currentItem < imageCount) {
                    currentItem++;
                    dpadRight.animate().scaleX(0.7f).scaleY(0.7f).alpha(0.7f).setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            dpadRight.animate().scaleX(1).scaleY(1).alpha(1).setDuration(100);
                        }
                    });
                    // Going right uses the entry at the old index, currentItem-1: from page 0 to 1
                    // the name and effect come from index 0, so the largest index read is n-1.
                    nameTransform.setText(transformName1[currentItem-1]);
                    switch (transformValue1[currentItem -1]) { //check the prev, because of the shift in currentItem
                        case "SimpleFadeTransformer":
                            // Same inline cross-fade as for the left key.
                            vp.setPageTransformer(true, new ABaseTransformer() {
                                @Override
                                protected void onTransform(View page, float position) {
                                    if (position <= -1.0F || position >= 1.0F) {
                                        page.setTranslationX(page.getWidth() * position);
                                        page.setAlpha(0.0F);
                                    } else if (position == 0.0F) {
                                        page.setTranslationX(page.getWidth() * position);
                                        page.setAlpha(1.0F);
                                    } else {
                                        page.setTranslationX(page.getWidth() * -position);
                                        page.setAlpha(1.0F - Math.abs(position));
                                    }
                                }
                            });
                            break;
                        case "DepthPageTransformer":
                            vp.setPageTransformer(true, new DepthPageTransformer());
                            break;
                        case "BackgroundToForegroundTransformer":
                            vp.setPageTransformer(true, new BackgroundToForegroundTransformer());
                            break;
                        case "ForegroundToBackgroundTransformer":
                            vp.setPageTransformer(true, new ForegroundToBackgroundTransformer());
                            break;
                        case "RotateUpTransformer":
                            vp.setPageTransformer(true, new RotateUpTransformer());
                            break;
                        case "RotateDownTransformer":
                            vp.setPageTransformer(true, new RotateDownTransformer());
                            break;
                        case "FlipHorizontalTransformer":
                            vp.setPageTransformer(true, new FlipHorizontalTransformer());
                            break;
                        case "FlipVerticalTransformer":
                            vp.setPageTransformer(true, new FlipVerticalTransformer());
                            break;
                        case "ZoomInTransformer":
                            vp.setPageTransformer(true, new ZoomInTransformer());
                            break;
                        case "StackTransformer":
                            vp.setPageTransformer(true, new StackTransformer());
                            break;
                        case "TabletTransformer":
                            vp.setPageTransformer(true, new TabletTransformer());
                            break;
                        case "CubeInTransformer":
                            vp.setPageTransformer(true, new CubeInTransformer());
                            break;
                        case "ZoomOutSlideTransformer":
                            vp.setPageTransformer(true, new ZoomOutSlideTransformer());
                            break;
                        case "DrawerTransformer":
                            vp.setPageTransformer(true, new DrawerTransformer());
                            break;
                        case "CubeOutTransformer":
                            vp.setPageTransformer(true, new CubeOutTransformer());
                            break;
                        case "DefaultTransformer":
                            vp.setPageTransformer(true, new DefaultTransformer());
                            break;
                        case "AccordionTransformer":
                            vp.setPageTransformer(true, new AccordionTransformer());
                            break;
                        case "ZoomOutTransformer":
                            vp.setPageTransformer(true, new ZoomOutTransformer());
                            break;
                        case "ScaleInOutTransformer":
                            vp.setPageTransformer(true, new ScaleInOutTransformer());
                            break;
                        default:
                            vp.setPageTransformer(true, new ZoomOutSlideTransformer());
                            break;
                    }

                    vp.setCurrentItem(currentItem);
                }
                return true;
            }
            return false;
        } else
            return super.dispatchKeyEvent(e);

    }
    /**
     * Builds one PhotoView per page on demand and uses the view itself as the page key.
     */
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per entry of the lengthened name array, n+1 for n names.
            return transformName1.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Also overwrites the activity's photoView field with the newest page.
            photoView = new PhotoView(container.getContext());
            // The image alternates by creation order, not by position, so a page rebuilt after the
            // pager drops it may show the other drawable. Glide loads through the application
            // context, centre-crops, and caches all stages on disk.
            if (sampleDrawable == 1) {
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getApplicationContext()).load(R.drawable.tvphoto_animation_sample).centerCrop().apply(requestOptions).into(photoView);
                sampleDrawable++;
            } else {
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getApplicationContext()).load(R.drawable.tvphoto_animation_sample2).centerCrop().apply(requestOptions).into(photoView);
                sampleDrawable--;
            }
            // Integer tag that dispatchKeyEvent uses to find this page.
            photoView.setTag(position);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page the pager no longer keeps; instantiateItem builds a fresh one if it
            // is needed again.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the view itself as its key.
            return view == object;
        }
    }
}
