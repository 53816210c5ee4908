/*
 * Pages still slide, shrinking to at most 85 % and dimming to half alpha as they move away from
 * the front.
 */
package com.alremex.tvphoto.transforms;

import android.view.View;

public class ZoomOutSlideTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // The pages shrink a little and dim while they slide.
        if (position > -1f && position < 1f) {
            // Scale stops at 0.85, reached at a distance of 0.15; at 0.1 it is 0.9.
            final float scale = Math.max(0.85f, 1f - Math.abs(position));
            final float vertMargin = page.getHeight() * (1f - scale) / 2f;
            final float horzMargin = page.getWidth() * (1f - scale) / 2f;
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            // Shifts the shrunken page back towards the middle by its horizontal margin minus half
            // the vertical one.
            page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2f : -horzMargin + vertMargin / 2f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Maps scale 0.85–1 onto alpha 0.5–1; scale 0.9 gives 0.5 + 0.333 × 0.5 ≈ 0.667.
            page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
        }
    }
}
