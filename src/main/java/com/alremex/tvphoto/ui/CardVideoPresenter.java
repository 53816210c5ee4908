/*
 * Builds the square Leanback image cards for a grid of Photo items and fills each one with a
 * title, a count or tip line, one badge and an image loaded by Glide. onCreateViewHolder copies
 * the current fragment name and tile size from static fields of VideoBrowserActivity. It also
 * writes the card size and colors into static fields, so every presenter instance shares the
 * values set by the most recent holder creation. onBindViewHolder reads those values later for
 * each item, and onUnbindViewHolder drops the card's drawables when the card is recycled.
 */
package com.alremex.tvphoto.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alremex.tvphoto.R;
import com.alremex.tvphoto.activity.VideoBrowserActivity;
import com.alremex.tvphoto.helper.Photo;

public class CardVideoPresenter extends Presenter {
    private static final String TAG = "CardVideoPresenter";
    /**
     * Not final: onCreateViewHolder overwrites both sizes, and the 313 px default stays only while
     * the tile size matches none of "small", "medium" or "large".
     */
    private static int CARD_WIDTH = 313;
    private static int CARD_HEIGHT = 313;
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;
    private String currentFragment;
    private String tileSize;

    /**
     * Paints both the card and its info strip so the text area always matches the card's
     * background for the current selection state.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        // Bind reads these copies, so a change in the activity's static values only takes effect
        // when a new view holder is created.
        currentFragment = VideoBrowserActivity.currentFragment;

        tileSize = VideoBrowserActivity.tileSize;
        // Example: at density 2.0, "medium" gives 165 * 2 + 0.5 = 330.5, truncated to 330 px for
        // both sides.
        if(tileSize.equals("small")) CARD_WIDTH = CARD_HEIGHT = dip2px(parent.getContext(), 132);
        if(tileSize.equals("medium")) CARD_WIDTH = CARD_HEIGHT = dip2px(parent.getContext(),165);
        if(tileSize.equals("large")) CARD_WIDTH = CARD_HEIGHT = dip2px(parent.getContext(), 220);

        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.selected_background);

        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.photo);

        // Overriding setSelected makes the background follow selection each time Leanback selects
        // or deselects the card.
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // New cards start in the unselected color until the first setSelected call.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; e.g. 132 dp at
        // density 1.5 is 198.0 + 0.5, giving 198.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding; e.g. 330 px at density 2.0 gives 165.5,
        // truncated to 165 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Photo photo = (Photo) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");


        // A photo with no image URL gets no text, badge or image from this method.
        if (photo.getImageUrl() != null) {
            cardView.setTitleText(photo.getTitle());
            cardView.setId(R.id.photo);
            TextView title   = cardView.findViewById(R.id.title_text);
            TextView subTitle   = cardView.findViewById(R.id.content_text);
            ImageView icon   = cardView.findViewById(R.id.extra_badge);


                // In the plain video fragment, the badge icon is pulled up to a 5 px top margin
                // and the subtitle line is removed.
                if(currentFragment.equals("VideoFragment")) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                    params.setMargins(params.leftMargin, 5, params.rightMargin, params.bottomMargin);
                    icon.setLayoutParams(params);
                    subTitle.setVisibility(View.GONE);
                }


            Resources res = viewHolder.view.getContext().getResources();
            String imageUrl = photo.getImageUrl();
            // The plural resource picks its wording from the count; the two checks below may
            // replace this text.
            cardView.setContentText(res.getQuantityString(R.plurals.number_of_items, photo.getCount(), photo.getCount()));

            // The "no video" placeholder item shows a tip instead of a count, scrolling as a
            // one-line marquee if it is too long.
            if(photo.getTitle() != null && photo.getTitle().equals(cardView.getResources().getString(R.string.no_video))) {
                cardView.setContentText(res.getString(R.string.no_media_tip));
                subTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                subTitle.setMarqueeRepeatLimit(-1);
                subTitle.setSingleLine(true);
                subTitle.setMaxLines(1);
            }

            // Four fixed photo ids in the main video fragment show the sample description in place
            // of the count.
            if(currentFragment.contains("MainVideoFragment") && (photo.getId() == 932388141 || photo.getId() == 932388142 || photo.getId() == 932388143 || photo.getId() == 932388144)) {
                cardView.setContentText(res.getString(R.string.sample_description));
                subTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                subTitle.setMarqueeRepeatLimit(-1);
                subTitle.setSingleLine(true);
                subTitle.setMaxLines(1);
            }

            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
            String mimeType = getMimeType(imageUrl);

            // Badges are applied in order, so a later check overrides an earlier one: favorite
            // beats lock, and lock beats the video icon. Clearing first keeps a recycled card from
            // showing a stale badge. The 50 px right padding keeps the title clear of whichever
            // badge is shown.
            if(!photo.getFavorited()) {
                cardView.setBadgeImage(null);
                title.setPadding(0, 0, 0, 0);
            }

            if (mimeType != null && mimeType.contains("video") && currentFragment.equals("VideoFragment")) {
                cardView.setBadgeImage(cardView.getResources().getDrawable(R.drawable.ic_video));
                title.setPadding(0, 0, 50, 0);
            }

            if (photo.getLocked() != null && photo.getLocked()) {
                cardView.setBadgeImage(cardView.getResources().getDrawable(R.drawable.ic_lock));
                title.setPadding(0, 0, 50, 0);
            }

            if (photo.getFavorited()) {
                cardView.setBadgeImage(cardView.getResources().getDrawable(R.drawable.ic_favorite));
                title.setPadding(0, 0, 50, 0);
            }

            // TextView marquee only scrolls while the view is selected, which matches the card's
            // selection state.
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setMarqueeRepeatLimit(-1);
            title.setSingleLine(true);
            title.setMaxLines(1);

            // centerCrop fills the square card; if the load fails, Glide shows the default photo
            // drawable.
            RequestOptions options = new RequestOptions()
                    .error(mDefaultCardImage).centerCrop();
            Glide.with(viewHolder.view.getContext())
                    .load(photo.getImageUrl())
                    .apply(options)
                    .into(cardView.getMainImageView());


        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images
        cardView.setBadgeImage(null);
        // Dropping both drawables lets the recycled card release image memory before it is bound
        // to another item.
        cardView.setMainImage(null);
    }

    /**
     * Takes the text after the last dot, lowercases it and looks it up in Android's MimeTypeMap;
     * e.g. "clip.MP4" gives "mp4", then "video/mp4". It returns null when there is no dot, the
     * only dot is at index 0, the URL ends in a dot, or the extension is unknown.
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = "";

        int i = url.lastIndexOf('.');
        if (i > 0) {
            extension = url.substring(i+1);
        }

        if(!extension.equals(""))
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        return type;
    }
}
