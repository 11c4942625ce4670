/*
 * Holds an ad's width and height as plain ints, which the pixel getters pass to CoreUtils.dpToPx
 * together with the screen density of a given Context. The size can be changed after construction,
 * checked for emptiness, or copied into a network Dimen entity. A nested LayoutType enum maps
 * integer codes to a layout axis.
 */
package com.ixridor.sdk.utils;

import android.content.Context;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;

import java.io.Serializable;

public class AdSize implements Serializable {

    private int width;
    private int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Needs a Context only for its display density. The stored width itself is never changed by
     * this call.
     */
    public int getWidthInPx(Context context) {
        return CoreUtils.dpToPx(width, context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPx(Context context) {
        return CoreUtils.dpToPx(height, context.getResources().getDisplayMetrics().density);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Treats the size as empty when either side is zero or negative. For example, 320x0 and -1x50
     * both count as zero.
     */
    public boolean isZero() {
        return (width <= 0 || height <= 0);
    }

    public enum LayoutType {

        UNDEFINED(-1),
        WIDTH(0),
        HEIGHT(1);

        private int value;

        LayoutType(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }

        /**
         * Only 0 and 1 map to WIDTH and HEIGHT. Any other code, including -1, falls through to
         * UNDEFINED.
         */
        public static LayoutType parseType(int type) {
            switch (type) {
                case 0:
                    return WIDTH;
                case 1:
                    return HEIGHT;
                default:
                    return UNDEFINED;
            }
        }
    }

    public Dimen toDimen(){
        return new Dimen(width, height);
    }

    @Override
    public String toString() {
        return "AdSize{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }


}
