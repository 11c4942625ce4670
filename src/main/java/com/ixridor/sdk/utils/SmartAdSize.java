/*
 * AdSize subtype defaulting to 1x1, with height constants for portrait, landscape and tablets.
 */
package com.ixridor.sdk.utils;

public class SmartAdSize extends AdSize {

    public static final int HEIGHT_IN_PORTRAIT = 50;
    public static final int HEIGHT_IN_LANDSCAPE = 32;
    public static final int HEIGHT_FOR_TABLETS = 90;

    public SmartAdSize() {
        super(1,1);
    }

    public SmartAdSize(int width, int height) {
        super(width, height);
    }
}
