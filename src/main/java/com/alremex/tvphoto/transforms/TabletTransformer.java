package com.alremex.tvphoto.transforms;

import android.view.View;

public class TabletTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // The pages turn away like panels of a tablet as they slide.
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(-30f * position);
    }
}
