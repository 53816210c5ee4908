package com.alremex.tvphoto.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the page transitions. Every page is first reset to its plain state (and hidden when it
 * lies a whole page or more away), then onTransform applies the transition for its position:
 * 0 is the page in front, -1 one page to the left, 1 one page to the right.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
    }

    /**
     * True when the pages slide as in a plain pager; false when the transition keeps both pages in
     * place and draws the movement itself.
     */
    protected boolean isPagingEnabled() {
        return true;
    }

    protected void onPreTransform(View page, float position) {
        final float width = page.getWidth();
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        page.setTranslationX(isPagingEnabled() ? 0f : -width * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        page.setEnabled(false);
    }
}
