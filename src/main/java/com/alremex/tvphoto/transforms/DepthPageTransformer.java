/*
 * Changes only the page to the right of the front one; the left page keeps the base reset and
 * slides normally.
 */
package com.alremex.tvphoto.transforms;

import android.view.View;

public class DepthPageTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // The leaving page slides away; the coming page rises from below it.
        if (position > 0 && position < 1) {
            // Scale runs from 1 at position 0 to 0.75 at 1. At 0.5 the scale is 0.875, alpha is
            // 0.5, and the page shifts half a width left, which holds it in place against the
            // slide.
            final float scale = 0.75f + 0.25f * (1f - position);
            page.setAlpha(1f - position);
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
