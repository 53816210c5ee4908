/*
 * Pages stay in place. The one on the left grows and fades away, while the one on the right grows
 * from nothing to full size.
 */
package com.alremex.tvphoto.transforms;

import android.view.View;

public class ZoomInTransformer extends ABaseTransformer {

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected void onTransform(View page, float position) {
        // The coming page zooms in from nothing; the leaving page grows and fades.
        final float scale = position < 0 ? 1f + position : Math.abs(1f - position);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        // A left page at -0.4 scales to 1.4 with alpha 0.6. A right page at 0.4 scales to 0.6 at
        // full alpha.
        page.setScaleX(position < 0 ? 1f - position : scale);
        page.setScaleY(position < 0 ? 1f - position : scale);
        if (position > -1f && position < 1f) {
            page.setAlpha(position < 0 ? scale : 1f);
        }
    }
}
