/*
 * Interpolates a view's layout size linearly between two pixel sizes. The animation framework
 * calls applyTransformation on each frame with the interpolated fraction. That method writes the
 * blended size into the view's existing layout params and asks for a new layout.
 */
package com.ixridor.sdk.utils.managers.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's layout width and height from the start size to the end size (pixels) as the
 * animation runs.
 */
public class ResizeAnimation extends Animation
{
    private final View mView;
    private final int mStartWidth;
    private final int mStartHeight;
    private final int mEndWidth;
    private final int mEndHeight;

    public ResizeAnimation(View view, int startWidth, int startHeight, int endWidth, int endHeight)
    {
        mView = view;
        mStartWidth = startWidth;
        mStartHeight = startHeight;
        mEndWidth = endWidth;
        mEndHeight = endHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // A view without layout params is skipped for that frame, and no params are created for
        // it.
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (params == null)
            return;
        // Linear blend cast down to int: going from 100 to 300 at time 0.5 gives 100 + 200 × 0.5 =
        // 200. The time has already been shaped by the animation's interpolator.
        params.width = (int) (mStartWidth + (mEndWidth - mStartWidth) * interpolatedTime);
        params.height = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
        // Changing params alone does not re-measure the view, so without this the new size would
        // not show.
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
