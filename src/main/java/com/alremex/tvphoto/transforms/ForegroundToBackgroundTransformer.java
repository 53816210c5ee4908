package com.alremex.tvphoto.transforms;

import android.view.View;

public class ForegroundToBackgroundTransformer extends ABaseTransformer {

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected void onTransform(View page, float position) {
        // The leaving page shrinks into the background while the coming one slides in.
        final float scale = position > 0 ? 1f : Math.max(0.5f, 1f + position);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        if (position > 0) {
            page.setTranslationX(0);
        }
    }
}
