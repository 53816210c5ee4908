/*
 * Builds and fills the Leanback cards in the photo and folder grid. onCreateViewHolder sizes cards
 * from MainActivity.tileSize, loads the two background colors and the fallback image, and makes a
 * focusable ImageCardView that recolors itself when selected. onBindViewHolder then writes the
 * title, item count, at most one badge and the Glide-loaded image for each Photo, and
 * onUnbindViewHolder clears the badge and image before the view is reused. Card size and colors
 * are static, so all instances share the values from the most recent onCreateViewHolder. Binding
 * relies on that call having already set currentFragment and the fallback drawable.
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
import com.alremex.tvphoto.activity.MainActivity;
import com.alremex.tvphoto.helper.Photo;

/**
 * This presenter is responsible for rendering a grid of photo and folder cards.
 */
public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    /**
     * Square card size in pixels; 313 stays in effect until onCreateViewHolder sees a tileSize of
     * small, medium or large, and any other value keeps the last size set.
     */
    private static int CARD_HEIGHT = 313;
    private static int CARD_WIDTH = 313;
    /**
     * Filled by each onCreateViewHolder and read by updateCardBackgroundColor, so they must be set
     * before the first card is colored.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;
    private String currentFragment;
    private String tileSize;

    /**
     * Paints the card and its info area with the selected color when the flag is true, otherwise
     * with the default color.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {

        int sSelectedBackgroundColor = selected ? CardPresenter.sSelectedBackgroundColor : CardPresenter.sDefaultBackgroundColor;

        // Both background colors should be set because the view's background is temporarily visible
        // during animations.
        view.setBackgroundColor(sSelectedBackgroundColor);
        view.findViewById(R.id.info_field).setBackgroundColor(sSelectedBackgroundColor);
    }

    /**
     * Each call re-reads the fragment name and tile size from MainActivity, so later binds use the
     * size and currentFragment from the most recent holder creation. Example: medium at density
     * 2.0 gives 165 * 2.0 + 0.5 = 330.5, truncated to 330 pixels per side.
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

        // Loaded before the updateCardBackgroundColor call below, which reads these colors.
        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.selected_background);
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.photo);
        ImageCardView cardView =
                new ImageCardView(parent.getContext()) {
                    @Override
                    public void setSelected(boolean selected) {
                        updateCardBackgroundColor(this, selected);
                        super.setSelected(selected);
                    }
                };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Starts each new card in the unselected color.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    /**
     * Items with a null image URL are skipped, so the card keeps whatever the last unbind or
     * creation left on it.
     */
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

            // Only on a PhotoFragment screen: the badge gets a 5 pixel top margin and the count
            // line is hidden.
            if (currentFragment.contains("PhotoFragment")) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) badgeImage.getLayoutParams();
                marginParams.setMargins(marginParams.leftMargin, 5, marginParams.rightMargin, marginParams.bottomMargin);
                badgeImage.setLayoutParams(marginParams);
                contentViewText.setVisibility(View.GONE);
            }

            Resources res = viewHolder.view.getContext().getResources();
            String imageURL = photo.getImageUrl();

            // The count both picks the plural form and fills in the number shown.
            cardView.setContentText(res.getQuantityString(R.plurals.number_of_items, photo.getCount(), photo.getCount()));

            // Items titled with the no-media placeholder show no item count
            if (photo.getTitle() != null && photo.getTitle().equals(cardView.getResources().getString(R.string.no_media))) {
                cardView.setContentText("");
            }

            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
            // The MIME type from the URL extension decides the video badge. Badges then apply in
            // order, each replacing the last: cleared, video, lock, favorite. So a favorited,
            // locked video shows only the favorite badge. The 50 pixel right padding keeps the
            // title clear of a badge.
            String imageType = CardPresenter.this.getMimeType(imageURL);
            // Video items on PhotoFragment get a video badge
            // Reset padding because it will still be there even if we remove the badge

            if (photo.getFavorited() != true) {
                cardView.setBadgeImage(null);
                titleViewText.setPadding(0, 0, 0, 0);
            }

            // Needs both a MIME type containing video and the PhotoFragment screen.
            if (imageType != null && imageType.contains("video") && currentFragment.contains("PhotoFragment")) {
                cardView.setBadgeImage(cardView.getResources().getDrawable(R.drawable.ic_video));
                titleViewText.setPadding(0, 0, 50, 0);
            }

            // A null lock flag is treated as unlocked.
            if (photo.getLocked() != null) {
                if (photo.getLocked()) {
                    cardView.setBadgeImage(cardView.getResources().getDrawable(R.drawable.ic_lock));
                    titleViewText.setPadding(0, 0, 50, 0); // This is needed to give right padding to title when a badge is added
                }
            }

            // Favorites
            if (photo.getFavorited()) {
                // Set last, so the favorite badge wins over lock and video.
                cardView.setBadgeImage(cardView.getResources().getDrawable(R.drawable.ic_favorite));
                titleViewText.setPadding(0, 0, 50, 0);

            }

            // A repeat limit of -1 keeps the marquee repeating indefinitely, and a single line
            // keeps long titles from wrapping.
            titleViewText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleViewText.setMarqueeRepeatLimit(-1);
            titleViewText.setSingleLine(true);
            titleViewText.setMaxLines(1);

            // Center crop fills the square image area; if the load fails, the default photo
            // drawable from onCreateViewHolder is shown.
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
     * Clears the badge and main image so a recycled card does not show the previous item's picture
     * or badge while the next one loads.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        Log.d(TAG, "onUnbindViewHolder");
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

    /**
     * Maps the text after the last dot, lower-cased, to a MIME type. Example: IMG_01.JPG gives
     * JPG, then jpg, then image/jpeg. Returns null when there is no dot, the only dot is the first
     * character, or the dot is last. Callers pass a non-null URL.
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
     * Converts dp to pixels, rounding to the nearest: 132 dp at density 1.5 gives 198 + 0.5 =
     * 198.5, truncated to 198.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 313 pixels at density 2.0 gives 156.5 + 0.5 = 157
     * dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
