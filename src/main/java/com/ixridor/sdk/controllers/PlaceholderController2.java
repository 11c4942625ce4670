/*
 * Watches the display rotation, and when it changes, renders the view group into a bitmap of the
 * target size and rotates it; show then places that bitmap over the content. lastRotation survives
 * serialization, is compared on each handleRotation call and is updated whether or not it changed.
 * hide clears the screenshot after HIDE_DELAY, and hideImmediate clears and recycles it at once.
 */
package com.ixridor.sdk.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Keeps a rotated snapshot of the view across a screen rotation and shows it over the content
 * until hidden. The image view, handler, screenshot and hide runnable are transient.
 */
@Deprecated
public class PlaceholderController2 implements Serializable {

    public static final int HIDE_DELAY = 1500;

    private transient ImageView placeholder;

    private transient Bitmap screenshot;
    private transient Handler handler;

    /**
     * Surface rotation constant from the last check, first read in the constructor.
     */
    private int lastRotation;

    public PlaceholderController2(ViewGroup viewGroup) {
        if (viewGroup == null)
        {
            throw new IllegalArgumentException("View must be provided when using a placeholder controller.");
        }
        handler = new Handler();
        placeholder = new ImageView(viewGroup.getContext());
        viewGroup.addView(placeholder, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        lastRotation = getScreenRotation(viewGroup.getContext());
    }

    /**
     * Throws for a null view group or size even when the rotation is unchanged.
     */
    public void handleRotation(ViewGroup viewGroup, Dimen targetDimen) {
        if (viewGroup == null || targetDimen == null)
        {
            throw new IllegalArgumentException("View must be provided when using a placeholder controller.");
        }

        int rot = getScreenRotation(viewGroup.getContext());
        if (lastRotation != rot) {
            hideImmediate();

            placeholder.setImageBitmap(null);
            placeholder.setBackgroundColor(Color.TRANSPARENT);

            screenshot = loadBitmapFromView(viewGroup, targetDimen.width, targetDimen.height);

            Log.debugError("Going from "+printRotation(lastRotation)+" > "+printRotation(rot));

            // The angle depends on both ends: reaching ROTATION_0 from ROTATION_90 rotates by 90
            // degrees and from any other rotation by 270, reaching 90 uses 270, and reaching 270
            // uses 90. A change to ROTATION_180 leaves the snapshot unrotated.
            switch (rot) {
                case Surface.ROTATION_0:
                    screenshot = rotate(screenshot, lastRotation == Surface.ROTATION_90 ? 90f : 270f);
                    break;
                case Surface.ROTATION_90:
                    screenshot = rotate(screenshot, 270);
                    break;
                case Surface.ROTATION_270:
                    screenshot = rotate(screenshot, 90);
                    break;
            }
        }
        lastRotation = rot;
    }

    /**
     * Does nothing before the first rotation change or after hideImmediate, since there is no
     * screenshot then.
     */
    public void show() {
        if (screenshot != null) {

            placeholder.setImageBitmap(screenshot);
            placeholder.setBackgroundColor(Color.RED);

            placeholder.invalidate();
            placeholder.requestLayout();

            placeholder.bringToFront();
        }
    }

    /**
     * Each call posts another delayed clear; destroy removes all of them.
     */
    public void hide() {
        handler.postDelayed(hideRunnable, HIDE_DELAY); // 1500
    }

    /**
     * The image view drops the bitmap before it is recycled, since drawing a recycled bitmap
     * throws.
     */
    public void hideImmediate() {
        placeholder.setImageBitmap(null);
        placeholder.setBackgroundColor(Color.TRANSPARENT);

        if (screenshot != null) {
            screenshot.recycle();
        }
        screenshot = null;
    }

    private transient Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideImmediate();
        }
    };

    /**
     * Returns null for a null view or a zero dimension. Otherwise it lays the view out at the
     * origin with its LayoutParams width and height, which changes the view's layout bounds, then
     * draws it into a new ARGB_8888 bitmap of the forced size.
     */
    public static Bitmap loadBitmapFromView(View v, int forceWidth, int forceHeight) {

        if (v == null || forceWidth == 0 || forceHeight == 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(forceWidth, forceHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);

        return b;
    }

    private static String printRotation(int rotationIndex) {
        switch (rotationIndex) {
            case Surface.ROTATION_0: {
                return "0";
            }
            case Surface.ROTATION_90: {
                return "90";
            }
            case Surface.ROTATION_180: {
                return "180";
            }
            case Surface.ROTATION_270: {
                return "270";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Rotates about the origin, and createBitmap sizes the result to the rotated bounds: a
     * 1080×1920 bitmap rotated 90 degrees comes back 1920×1080.
     */
    private Bitmap rotate(Bitmap bitmapOrg, float degree) {
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        return Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private int getScreenRotation(Context context) {
        int rotation;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                Method m = display.getClass().getDeclaredMethod("getRotation");
                rotation = (Integer) m.invoke(display);
            } catch (Exception e) {
                rotation = Surface.ROTATION_0;
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            rotation = display.getRotation();
        } else {
            rotation = display.getOrientation();
        }

        return rotation;
    }

    public void destroy() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        handler = null;
        if (placeholder != null) {
            placeholder.setImageBitmap(null);
        }
    }
}
