/*
 * Stands in for an ad with a still image: the constructor draws the given view into a bitmap of
 * the given size, and the bitmap is kept until destroy recycles it.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ixridor.sdk.network.entities.Dimen;

public class PlaceholderInnerContainer extends BaseInnerContainer {
    private Bitmap screenshot;

    public PlaceholderInnerContainer(Context context, View webView, Dimen dimens) {
        super(context);
        setBackgroundColor(Color.RED);
        screenshot = loadBitmapFromView(webView, dimens.width, dimens.height);
    }

    @Override
    public void updateParams(int ... propertyIndexesToUpdate) {
        //no parameters need to update
    }

    @Override
    protected void initView() {

    }

    public Bitmap getScreenshot() {
        return screenshot;
    }

    /**
    * Draws the view into a new bitmap of the given size; returns null when there is nothing to draw.
    * */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        // A null view or a zero width or height yields null, so getScreenshot can return null.
        if (v == null || width == 0 || height == 0)
            return null;

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // Lays the view out at its layout-param size before drawing; anything beyond the bitmap's
        // bounds is clipped.
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(canvas);
        return b;
    }

    @Override
    public void destroy() {
        super.destroy();
        if(screenshot != null)
            screenshot.recycle();
        screenshot = null;
    }
}
