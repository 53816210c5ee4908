/*
 * Keeps pages in place through the base class and fades them by their distance.
 */
package com.alremex.tvphoto.transforms;

import android.view.View;

public class SimpleFadeTransformer extends ABaseTransformer {

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected void onTransform(View page, float position) {
        // Both pages stay in place and crossfade.
        if (position > -1f && position < 1f) {
            // At position 0.3 the page shows at alpha 0.7 and its neighbour at -0.7 shows at 0.3,
            // so the two always sum to 1.
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
