/*
 * Captures the view's size at construction, then on each frame sets its layout width and height to
 * a point between that start size and the target.
 */
package com.zalmenix.messageback.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout size from its current size to the given width and height.
 */
public class ResizeAnimation extends Animation {
    private View mView;
    private int startWidth, startHeight, targetWidth, targetHeight;

    public ResizeAnimation(View view, int width, int height) {
        mView = view;
        startWidth = view.getWidth();
        startHeight = view.getHeight();
        targetWidth = width;
        targetHeight = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Each frame takes a linear step: from 100 to 300 at interpolatedTime 0.5 gives 100 + 200
        // × 0.5 = 200, and the cast truncates toward zero.
        mView.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        mView.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
