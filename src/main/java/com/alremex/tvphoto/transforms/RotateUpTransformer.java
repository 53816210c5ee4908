package com.alremex.tvphoto.transforms;

import android.view.View;

public class RotateUpTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // The pages swing about a point above their top edge.
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(0f);
        page.setRotation(-20f * position);
    }
}
