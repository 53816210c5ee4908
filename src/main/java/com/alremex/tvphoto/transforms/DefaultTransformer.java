/*
 * Leaves onTransform empty, so pages keep only the base reset and slide as a plain pager does.
 */
package com.alremex.tvphoto.transforms;

import android.view.View;

public class DefaultTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View page, float position) {
        // The plain slide.
    }
}
