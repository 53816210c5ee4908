package com.alremex.tvphoto.transforms;

import android.view.View;

public class FlipHorizontalTransformer extends ABaseTransformer {

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected void onTransform(View page, float position) {
        // The page turns about its vertical axis; its back is not drawn.
        final float rotation = 180f * position;
        page.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(rotation);
    }
}
