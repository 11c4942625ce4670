/*
 * Abstract image button that draws a bitmap decoded from Base64 strings supplied by subclasses,
 * one per screen density bucket. getBitmapByDensity picks a string from the device's densityDpi,
 * decodes it once and caches the result in mBitmap, and setShowImage shows or clears that bitmap.
 */
package com.ixridor.sdk.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageButton;

public abstract class BaseImageButton extends ImageButton {

    protected Bitmap mBitmap;
    protected Context mContext;

    public BaseImageButton(Context context) {
        this(context, null);
    }

    public BaseImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Kept so setShowImage can resolve the density later without a caller passing a context.
        this.mContext = context;
    }

    abstract public String getEncodedMdpi();

    abstract public String getEncodedLdpi();

    abstract public String getEncodedHdpi();

    abstract public String getEncodedXHdpi();

    abstract public String getEncodedXXHdpi();

    abstract public String getEncoded560();

    abstract public String getEncodedXXXHdpi();

    public Bitmap getBitmapByDensity(Context context) {
        // The bitmap is decoded only on the first call and reused afterwards, so a later change of
        // context or density does not pick a new image.
        if (mBitmap == null) {
            byte[] decodedString;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            // Each branch covers the range up to its bound: for example, 160 dpi is above the low
            // bound and at most the high bound, so it uses the hdpi string, while 420 dpi falls
            // into the 480 branch.
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
                decodedString = Base64.decode(getEncodedLdpi(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                decodedString = Base64.decode(getEncodedHdpi(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                decodedString = Base64.decode(getEncodedXHdpi(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= 480) {
                decodedString = Base64.decode(getEncodedXXHdpi(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= 560) {
                decodedString = Base64.decode(getEncoded560(), Base64.DEFAULT);
            } else if (metrics.densityDpi <= 640) {
                decodedString = Base64.decode(getEncodedXXXHdpi(), Base64.DEFAULT);
            } else {
                // Only densities above 640 reach the mdpi string.
                decodedString = Base64.decode(getEncodedMdpi(), Base64.DEFAULT);
            }

            mBitmap = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);
        }
        return mBitmap;
    }

    public void setShowImage(boolean isShow) {
        if (isShow) {
            // Passing null clears the image but keeps mBitmap cached for the next show.
            setImageBitmap(getBitmapByDensity(mContext));
        } else {
            setImageBitmap(null);
        }
    }
}
