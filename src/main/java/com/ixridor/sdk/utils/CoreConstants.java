package com.ixridor.sdk.utils;

/**
 * Core constants.
 */
public class CoreConstants {
    /**
     * Contains the actual version of the SDK library.
     */
    public static final String SDK_VERSION = "2.5.0";
    /**
     * Contains a default value (seconds) for banner refresh rate.
     */
    public static final int REFRESH_SECONDS = 30;
    /**
     * Contains value of actual API version.
     */
    public static final String API_VERSION = "1.0";
    /**
     * Contains a default width value for a phone.
     */
    public static final int PHONE_WIDTH = 320;
    /**
     * Contains a default height value for a phone.
     */
    public static final int PHONE_HEIGHT = 50;
    /**
     * Contains a default width value for a tablet.
     */
    public static final int TABLET_WIDTH = 728;
    /**
     * Contains a default height value for a tablet.
     */
    public static final int TABLET_HEIGHT = 90;
    /**
     * Contains a minimal width value that is allowed to be set to the Banner.
     */
    public static final int MIN_BANNER_WIDTH = 150;
    /**
     * Contains a minimal height value that is allowed to be set to the Banner.
     */
    public static final int MIN_BANNER_HEIGHT = 30;
    /**
     * Contains a Adform color string.
     */
    public static final String ADFORM_COLOR = "#26ACF3";
    /**
     * Contains a color string with RGB values of Holo Light theme.
     */
    public static final String HOLO_LIGHT_COLOR = "#D5D5D5";
}
