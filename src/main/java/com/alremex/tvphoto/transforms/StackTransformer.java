package com.alremex.tvphoto.transforms;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // The coming page stays in place and is uncovered by the leaving one.
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
    }
}
