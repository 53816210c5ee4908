package com.alremex.tvphoto.transforms;

import android.view.View;

public class RotateDownTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // The pages swing about a point below their bottom edge.
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight());
        page.setRotation(20f * position);
    }
}
