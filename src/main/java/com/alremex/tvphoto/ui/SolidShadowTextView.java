/*
 * A TextView with a fixed black shadow of radius 10 and no offset. It paints itself five times per
 * draw so the stacked shadow passes build a darker, solid outline.
 */
package com.alremex.tvphoto.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class SolidShadowTextView extends TextView {
    private static final float SHADOW_RADIUS = 10;
    private static final int SHADOW_COLOR = Color.BLACK;
    private static final int REPEAT_COUNTER = 5;
    public SolidShadowTextView(Context context) {
        super(context);
        init();
    }

    public SolidShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Left empty so outside shadow settings are ignored; init uses the superclass version to set
     * the fixed shadow.
     */
    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) { }

    @Override
    protected void onDraw(Canvas canvas) {
        //run the super-method repeat counter times to darken the shadow
        for (int index = 0; index < REPEAT_COUNTER; index++) {
            super.onDraw(canvas);
        }
    }

    private void init() {
        super.setShadowLayer(SHADOW_RADIUS, 0, 0, SHADOW_COLOR);
    }
}
