package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Refresh button of the in-app browser. Its picture is a placeholder, an orange disc on a clear 32
 * dp square: a PNG per density, made by a script and kept here Base64 encoded.
 */
public class RefreshNavigationButton extends BaseImageButton {

    private static final String MDPI = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAV0lEQVR42u2WMQoAIAwD+3/8sYPiAxxsIwmag853g9hGGGMK9BZjDUW6G5r4asipHBqRlcMiqAFVeTni7wCUPB1BD/AbkAjwTyixjCTWscRBInOSGfMcE7Q9zMcs3D20AAAAAElFTkSuQmCC";
    private static final String LDPI = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAOUlEQVR42mNgGAWjAAR+9zD8x4ZpZjBVLCLWcLItoakFpBpOsiWjFowAC4Z+PqBLUUGXwm4UDA8AAFJ+negc6ZGgAAAAAElFTkSuQmCC";
    private static final String HDPI = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAbUlEQVR42u3YsQ3AMAgAQe+vbJzCWSGyDDHkXqL/74AxAABAE+5rzDdTVvy4kFXxI0J2yX8SsVs+NSJKPi2idEC0fHhE6YAs+bAIAQIECBAgoHSAXegvG6l7oP1J2eKob/FWafHYavNaBAAAizw4tmOLmSYlXQAAAABJRU5ErkJggg==";
    private static final String XHDPI = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAkUlEQVR42u3awQ2AIBBFwe0/duwBWzBR2IWdSSzgv5OCEQAAAMx1XzHePC1HHxfj6/CtQ/w9fpsIs4ZvEWLV+JIRVo8vF6F1gKzxJSJkj0+P0DpAlfFpEQToHKDa+OURBBBAAAEEEEAAAbwN+hYQYDgTcCLUOED7Q1HH4gK4GnM56nrcDxJzQ8RJWo4GAACo6AHPdm/W+czBowAAAABJRU5ErkJggg==";
    private static final String XXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAA3ElEQVR42u3csQ2AMBAEQfcvOiaACEJEZL//ZiQauI0QNmMAAAAAAAAA8DiPcX09Fpo49t/HkouGF6LI8EIUGV6IIsMLUWj8yAjVxo+KUHX8iAjVx28dYZfxW0bYbfxWEXYdv00EAYyfG0EA4+dGEMD4uREEMH5uBAEEEEAAATIDdB+/fAQBBBBAAAEEEEAAAQQQwZuwAAIIIIAAvooZXwAnI4wvgNNxxhfACWnjC+CWjPFFcFPS+CK4LW98EfwxxfjBIQZrQlh6UQjLLgphyYlRLAQAAAAAAADwugHVTraYpheJIgAAAABJRU5ErkJggg==";
    private static final String DPI_560 = "iVBORw0KGgoAAAANSUhEUgAAAHAAAABwCAYAAADG4PRLAAAA90lEQVR42u3bsQ3DMBRDQe2PbJzCWSAQ4JLkPeAvwGtcWOdIkiRJkiRJkiRJkiRJkqRL3895/p1lQqDeniUD0WCWwYEsgQNZAgeyCA9iOBzIIjyIBXgQC/AgFuBNI7bgTSK24c0hAoQHER5EgEuAK3i1iADhQQQIEN4aIkCAAOFBBAgQIECAAAEC3AAEF44IDSBAgAABAnS+ROEBBAgQIECAAAEChOifGIAAAUKEB9D7CHgAAUKEB9A7eXgQ4QEEOIp4FoMHER5EeJOIxIIRSYVCkglGJBIKSSAU0uKhkBYOxLRkCKxlJEmSJEmSJEmSJEmSJEm69QM+vBl+N71K3wAAAABJRU5ErkJggg==";
    private static final String XXXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAABBklEQVR42u3asQ0AIAwDQe+vbEwBQ6RByZ2UBfCXJAAAAAAAAAAAAAAAAADfOZXbOS+4bHBBGF0MhheC4YVgfBEYXgjGF4HhhWB8ERhfBMYXgfFFYHwRCEAAxheB8UUgAAEYXwTGF4EABGB8EQhAAMYXgQAEIAABGF8EAhCAAAQgAAEYXwRGFYBhBeAE4ATgBOAE4ATgBOAE4ATgBOAE4ATgBOD8CTC+H0ECEIAABCAAERhfAAIQgABEYHwBCEAExheAAERgfBEYXwACEIHxRWB8AQhABMYXgfFFYHwRGF8ExheC4UVgfCEYXgTGF4LhhWB4MRhdEAYHAAAAAAAAAAAAAAAAZngHgKEcyaxQvwAAAABJRU5ErkJggg==";

    public RefreshNavigationButton(Context context) {
        super(context);
        // The picture carries no word, so the button gets one for accessibility.
        setContentDescription("Refresh");
    }

    @Override
    public String getEncodedMdpi() {
        return MDPI;
    }

    @Override
    public String getEncodedLdpi() {
        return LDPI;
    }

    @Override
    public String getEncodedHdpi() {
        return HDPI;
    }

    @Override
    public String getEncodedXHdpi() {
        return XHDPI;
    }

    @Override
    public String getEncodedXXHdpi() {
        return XXHDPI;
    }

    @Override
    public String getEncoded560() {
        return DPI_560;
    }

    @Override
    public String getEncodedXXXHdpi() {
        return XXXHDPI;
    }
}
