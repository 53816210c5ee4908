/*
 * Pages slide while scale and alpha drop together with distance from the front.
 */
package com.alremex.tvphoto.transforms;

import android.view.View;

public class ZoomOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // The pages shrink towards the middle while they slide.
        if (position > -1f && position < 1f) {
            // At ±0.5 both scale and alpha are 0.75. Pages at ±1 or beyond keep the hidden state
            // set by the base class.
            final float scale = 1f - Math.abs(position) * 0.5f;
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(scale);
        }
    }
}
