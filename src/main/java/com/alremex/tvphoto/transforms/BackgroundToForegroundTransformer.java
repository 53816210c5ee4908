package com.alremex.tvphoto.transforms;

import android.view.View;

public class BackgroundToForegroundTransformer extends ABaseTransformer {

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected void onTransform(View page, float position) {
        // The coming page grows out of the background while the leaving one slides away.
        final float scale = position < 0 ? 1f : Math.max(0f, 1f - position);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        if (position < 0) {
            page.setTranslationX(0);
        }
    }
}
