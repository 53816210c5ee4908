package com.alremex.tvphoto.transforms;

import android.view.View;

public class DrawerTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // The coming page opens from under the leaving one like a drawer.
        if (position > 0 && position < 1) {
            page.setTranslationX(-page.getWidth() * 0.5f * position);
        }
    }
}
