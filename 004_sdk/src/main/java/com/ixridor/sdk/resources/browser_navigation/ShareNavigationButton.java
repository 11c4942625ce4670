package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Button of the in-app browser that opens the page outside. Its picture is a placeholder, a purple
 * square on a clear 32 dp square: a PNG per density, made by a script and kept here Base64
 * encoded.
 */
public class ShareNavigationButton extends BaseImageButton {

    private static final String MDPI = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAMklEQVR42u3OMQ0AMAgAQcRUL0IwSRWwsTS9T36/CElDeao3BwAAAAAAAAAAeA8gfdMFvqyuXpX2NWcAAAAASUVORK5CYII=";
    private static final String LDPI = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAI0lEQVR42mNgGAUjE/SprPpPDh61YNSCUQtGLRi1YBQMXwAA+QTNvDjmjEwAAAAASUVORK5CYII=";
    private static final String HDPI = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAP0lEQVR42u3PAQkAMAgAQcMsr0Es6VIoG9zDB7gISZL0QXmqNwcAAAAAAAAAAAAAAAAAAAAAAAAAeAEgSZIGunZ+NxquWtZdAAAAAElFTkSuQmCC";
    private static final String XHDPI = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAV0lEQVR42u3QMREAMAgEwReD3gjBJFhISbE3cwY2kSRJkiT99arn4gAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQJIkSZKULLc4ShD/UKqmAAAAAElFTkSuQmCC";
    private static final String XXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAmklEQVR42u3RQQ0AMAgAMcSgd0IwCe9JIPSSU9AISZIkSZIkSZIkSdrRy+oLAwAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACALQCSJEmSJEmSJEmS9Dd1aPWPFlcOHAAAAABJRU5ErkJggg==";
    private static final String DPI_560 = "iVBORw0KGgoAAAANSUhEUgAAAHAAAABwCAYAAADG4PRLAAAAxElEQVR42u3RMQ0AQAjAQMSgFyFv8hkRwMJwTargIiRJkiRJkiRJkiRJkiRJOl/l+54BAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAYIECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABQgMIECBAgAANECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABSpIkSZIkSZIkSZIkSZK0qAHqPI4nLaHaGwAAAABJRU5ErkJggg==";
    private static final String XXXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAABB0lEQVR42u3SQQ0AMAgEQcRUL0IwSRWQ8Oivs8kpuImQJEmSJEmSJEmSJEmSJEmSJEmSpLE81bYfAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAgFMBMAAMAAPA/gMgSZIkSZIkSZIkSZIkSZIkSZIk6WEX6NwoTFBSsCoAAAAASUVORK5CYII=";

    public ShareNavigationButton(Context context) {
        super(context);
        // The picture carries no word, so the button gets one for accessibility.
        setContentDescription("Share");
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
