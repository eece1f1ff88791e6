/*
 * An image view that grows from nothing to full size over one second each time it is attached to a
 * window. The scale pivots on the view's top-left corner, and fill-after keeps the final full-size
 * frame once the animation ends.
 */
package com.renbevio.addx.frontend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;

public class Pi extends AppCompatImageView {
    public Pi(Context context) {
        super(context);
    }

    public Pi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Pi(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        startAnimation(anim);
    }
}
