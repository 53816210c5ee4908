/*
 * Builds the Leanback cards for single photos and videos in search results. onCreateViewHolder
 * sets the shared static card size from MainActivity.tileSize, loads the colors and fallback
 * image, and makes a focusable card that recolors when selected. onBindViewHolder shows the title,
 * the album name as the second line, a video badge chosen from the URL's extension, and the
 * Glide-loaded image. onUnbindViewHolder clears the image and badge for reuse. Binding needs
 * onCreateViewHolder to have set the fallback drawable first.
 */
package com.alremex.tvphoto.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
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
import com.alremex.tvphoto.activity.MainActivity;
import com.alremex.tvphoto.helper.Photo;

/**
 * This presenter is responsible for rendering photo cards in search results.
 */
public class CardSearchItemPresenter extends Presenter {
    private static final String TAG = "CardSearchItemPresenter";

    /**
     * Square size in pixels, shared across instances; kept as is when tileSize is not small,
     * medium or large.
     */
    private static int CARD_HEIGHT = 313;
    private static int CARD_WIDTH = 313;
    /**
     * Written in onCreateViewHolder and read whenever a card is colored.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;
    private String currentFragment;
    private String tileSize;

    /**
     * Colors both the card and its info field with the chosen color, since either can show during
     * animations.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {

        int sSelectedBackgroundColor = selected ? CardSearchItemPresenter.sSelectedBackgroundColor : CardSearchItemPresenter.sDefaultBackgroundColor;

        // Both background colors should be set because the view's background is temporarily visible
        // during animations.
        view.setBackgroundColor(sSelectedBackgroundColor);
        view.findViewById(R.id.info_field).setBackgroundColor(sSelectedBackgroundColor);
    }

    /**
     * Each call resets the size and colors from the current context. For example, small at density
     * 2.0 gives 264.5, truncated to 264 pixels.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        currentFragment = MainActivity.currentFragment;
        tileSize = MainActivity.tileSize;
        if (tileSize.equals("small")) {
            CARD_WIDTH = dip2px(parent.getContext(), 132);
            CARD_HEIGHT = dip2px(parent.getContext(), 132);
        }
        if (tileSize.equals("medium")) {
            CARD_WIDTH = dip2px(parent.getContext(), 165);
            CARD_HEIGHT = dip2px(parent.getContext(), 165);
        }
        if (tileSize.equals("large")) {
            CARD_WIDTH = dip2px(parent.getContext(), 220);
            CARD_HEIGHT = dip2px(parent.getContext(), 220);
        }

        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.selected_background);
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.photo);
        ImageCardView cardView =
                new ImageCardView(parent.getContext()) {
                    @Override
                    public void setSelected(boolean selected) {
                        // Recolor first, then let the base class apply the selection.
                        updateCardBackgroundColor(this, selected);
                        super.setSelected(selected);
                    }
                };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // New cards begin in the unselected color.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Photo photo = (Photo) item;

        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        if (photo.getImageUrl() != null) {
            cardView.setTitleText(photo.getTitle());
            cardView.setId(R.id.photo);

            final TextView titleViewText = cardView.findViewById(R.id.title_text);
            TextView contentViewText = cardView.findViewById(R.id.content_text);
            ImageView badgeImage = cardView.findViewById(R.id.extra_badge);

            // Set a small top margin on the badge image
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) badgeImage.getLayoutParams();
            // Margins are in pixels, so the 5 does not scale with screen density.
            marginParams.setMargins(marginParams.leftMargin, 5, marginParams.rightMargin, marginParams.bottomMargin);
            badgeImage.setLayoutParams(marginParams);


            String imageURL = photo.getImageUrl();

            // The second line shows the album the photo belongs to instead of an item count.
            cardView.setContentText(photo.getAlbumName());

            // A repeat limit of -1 repeats the marquee indefinitely on a single line.
            contentViewText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            contentViewText.setMarqueeRepeatLimit(-1);
            contentViewText.setSingleLine(true);
            contentViewText.setMaxLines(1);

            // Uses the static size from the most recent onCreateViewHolder.
            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);

            // MIME type from the URL extension; null when there is no usable extension.
            String imageType = CardSearchItemPresenter.this.getMimeType(imageURL);

            // Unless the photo is favorited, any badge and title padding left by a recycled view
            // are cleared first.
            if (photo.getFavorited() != true) {
                cardView.setBadgeImage(null);
                titleViewText.setPadding(0, 0, 0, 0);
            }

            // Any MIME type containing video, such as video/mp4 for a .mp4 URL, gets the video
            // badge.
            if (imageType != null && imageType.contains("video")) {
                cardView.setBadgeImage(cardView.getResources().getDrawable(R.drawable.ic_video));
            }

            // Titles get the same endless single-line marquee as the album line.
            titleViewText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleViewText.setMarqueeRepeatLimit(-1);
            titleViewText.setSingleLine(true);
            titleViewText.setMaxLines(1);

            // The default photo drawable is shown if the load fails; center crop fills the square
            // area.
            RequestOptions cardOption = new RequestOptions()
                    .error(mDefaultCardImage)
                    .centerCrop();

            Glide.with(viewHolder.view.getContext())
                    .load(photo.getImageUrl())
                    .apply(cardOption)
                    .into(cardView.getMainImageView());
        }
    }

    /**
     * Clears the badge and image so reused cards start blank before the next bind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        Log.d(TAG, "onUnbindViewHolder");
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

    /**
     * Example: clip.MP4 gives MP4, lower-cased to mp4, mapped to video/mp4. A URL with no dot, a
     * dot only at index 0, or a trailing dot gives null.
     */
    public String getMimeType(String url) {
        String extension = "";
        int i = url.lastIndexOf('.');
        if (i > 0) {
            extension = url.substring(i + 1);
        }
        return (!extension.equals("")) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
    }

    /**
     * Rounds to the nearest pixel: 220 dp at density 1.5 gives 330 + 0.5, truncated to 330.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px: 264 pixels at density 2.0 gives 132 + 0.5, truncated to 132 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
