package com.alremex.tvphoto.transforms;

import android.view.View;

public class AccordionTransformer extends ABaseTransformer {

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected void onTransform(View page, float position) {
        // The leaving and the coming page fold towards their common edge.
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
