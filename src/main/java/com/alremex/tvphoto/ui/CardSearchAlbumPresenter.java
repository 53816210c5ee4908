/*
 * Builds the Leanback cards for albums in search results, with the same create, bind and unbind
 * cycle as the grid cards. onCreateViewHolder sizes cards from MainActivity.tileSize and loads the
 * shared static colors and fallback image. onBindViewHolder fills in the title, item count and a
 * Glide-loaded image, and onUnbindViewHolder clears the image and badge. Binding sets no badge,
 * and both text lines are forced to a single scrolling line.
 */
package com.alremex.tvphoto.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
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
 * This presenter is responsible for rendering album cards in search results.
 */
public class CardSearchAlbumPresenter extends Presenter {
    private static final String TAG = "CardSearchAlbumPresenter";

    /**
     * Square card size in pixels, shared by all instances; overwritten only when tileSize is
     * small, medium or large.
     */
    private static int CARD_HEIGHT = 313;
    private static int CARD_WIDTH = 313;
    /**
     * Set by each onCreateViewHolder and read by updateCardBackgroundColor.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;
    private String currentFragment;
    private String tileSize;

    /**
     * Sets the card and its info field to the selected or default color, depending on the flag.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {

        int sSelectedBackgroundColor = selected ? CardSearchAlbumPresenter.sSelectedBackgroundColor : CardSearchAlbumPresenter.sDefaultBackgroundColor;

        // Both background colors should be set because the view's background is temporarily visible
        // during animations.
        view.setBackgroundColor(sSelectedBackgroundColor);
        view.findViewById(R.id.info_field).setBackgroundColor(sSelectedBackgroundColor);
    }

    /**
     * Re-reads the tile size on each call. For example, large at density 1.0 gives 220 + 0.5,
     * truncated to 220 pixels.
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

        // Must come before the updateCardBackgroundColor call below, which reads these colors.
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
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    /**
     * Cards whose Photo has a null image URL are left unfilled.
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

            Resources res = viewHolder.view.getContext().getResources();
            String imageURL = photo.getImageUrl();

            // The count picks the plural form and also supplies the number shown.
            cardView.setContentText(res.getQuantityString(R.plurals.number_of_items, photo.getCount(), photo.getCount()));

            // Items titled with the no-media placeholder show no item count
            if (photo.getTitle() != null && photo.getTitle().equals(cardView.getResources().getString(R.string.no_media))) {
                cardView.setContentText("");
            }

            // A repeat limit of -1 keeps the marquee going, and single-line mode keeps long counts
            // from wrapping in the fixed-width card.
            contentViewText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            contentViewText.setMarqueeRepeatLimit(-1);
            contentViewText.setSingleLine(true);
            contentViewText.setMaxLines(1);

            // Uses the static size from the most recent onCreateViewHolder across all instances.
            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);

            // Titles get the same endless single-line marquee as the count line.
            titleViewText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleViewText.setMarqueeRepeatLimit(-1);
            titleViewText.setSingleLine(true);
            titleViewText.setMaxLines(1);

            // Failed loads fall back to the default photo drawable, and center crop fills the
            // square image area.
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
     * Clearing the image and badge keeps a recycled card from briefly showing its previous album.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        Log.d(TAG, "onUnbindViewHolder");
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }


    /**
     * Rounds to the nearest pixel: 165 dp at density 2.0 gives 330 + 0.5, truncated to 330.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px: 198 pixels at density 1.5 gives 132 + 0.5, truncated to 132 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
