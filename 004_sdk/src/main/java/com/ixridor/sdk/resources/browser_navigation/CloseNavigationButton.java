package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Close button of the in-app browser. Its picture is a placeholder, a red cross on a clear 32 dp
 * square: a PNG per density, made by a script and kept here Base64 encoded.
 */
public class CloseNavigationButton extends BaseImageButton {

    private static final String MDPI = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAcklEQVR42mNgGAWjYBTgAE8tTf+jY3roxWsIMQaRq49og/AZRo4eshyAzUBS1VPsAGRDSVFLdUfQzHJqOYJmWZJulpPrCLoVTnSzfMAdMKTif1DkgEFRBtC8FKRpUTyoK6MBrY4HtEFC1ybZKBgFIwYAADWhic+G37s6AAAAAElFTkSuQmCC";
    private static final String LDPI = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAS0lEQVR42mNgGAUjEzy1NP2PjClVR1AjNs3EqCHJAmQDCMmTbQEhTFE8UNVwUi2haoqiquE0t2BQhD9dUtDQyGg0LSqoXtiNguEFALwLV3gzsCFqAAAAAElFTkSuQmCC";
    private static final String HDPI = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAn0lEQVR42u2YwQ2AMAwDuxQP9p+FOeDLAxC0aWuHO4lnY1uqSJpSAAAAwIBtXfa7T6lmlViNYHS9ZsEvopG1QgO8EY6q0y3Ak3hEjSEBrgy0nh8e4Gyi5ez0EDLmR4WY3tTkzfcKITdeyJuPCiE/6Mmbtw/w6/uf4g+Uogek6MIp5iC5SVRqnP7Vg8b6SWn9qLdeq1gvtixWiwAAANCBA8YVE6zcHeznAAAAAElFTkSuQmCC";
    private static final String XHDPI = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAxUlEQVR42u3a0Q3DMAhF0SzVj+4/S+ZoF6japDHE4HOl/MLjSVYMeNsAAAAAAMfYn4/Xr69DzktiRgrKzjdM0AhRmblCRF0RlpUnXNg/4jJypBpwRmB0/NsMOCIyMvYUBnwTGhV3OgM+iY2IWcaEcsWPFF62+FlMKNMbtC3+LhPKdolti88yoc28oG3xUSa0nRy1LX55A5x/fwB3ALdAfYBO0CygrwlLj8SWH4oai1uMWI1ZjlqPeyDhicy6j6QAAAAAoDpvBC0aIJs+MEkAAAAASUVORK5CYII=";
    private static final String XXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAABLUlEQVR42u3bwQ3CQBBD0W2KA/3XQh3QAoEk49l5X+KM7S8Fwoa1AAAAAAAAAAAAAKAHr+fjffQlc3GZykLd8l5WqKJUp6y3lLqzWJectxe7o1yHjKXlriyYni+m4BUlk7NFljyzaGqueAFnlE3M1ErAP4XT8rQV8EvppCxbCDhSPCXHdgK+KZ+QYayE8eNXDmH8wkGMXyjB+JtLGHtSZvzhEtaOGJ+E2eOnS1iTMD4Js8dPkbBQJ8HyhRIsXijB0gS4BFnch7Cvoe4B3IgZ3+9AJBjfWQAJxnceTILxPRNEQq/xK97L+B7OzRufhKABRkvwF6WNBXTO0l7ALnlaCtgxUxsBu+eKFjApW1zJqfkiCspYWE7OwmKyFpaSt7CQzAAAAAAAAAAAAABwGR//TqI1VPzn+wAAAABJRU5ErkJggg==";
    private static final String DPI_560 = "iVBORw0KGgoAAAANSUhEUgAAAHAAAABwCAYAAADG4PRLAAABVElEQVR42u3b0WnDUBBEUTWVD/dfS+pIarBsSTuz50D+d96FgME+DgAAAAAAAAAAABjv9/Xzd/bPpvCxEwe37bl88KTRTVtuHT1heMuOx4Y/Ob5hw4jxTzxA+v3jHuDOR0i+ffQj3PEQqXfHPMSVj5F4c2TAKx4k7d74gN98lKRbqwJ+42FS7qwN+MnjJNy4IuCZB5p+37qA7zzS5NtEFK83onjBEcULjihecETxRBRvS8RjE/FEFE9E8VZHVC44omLBEZUKjqhQcERlgiMqEhxRieCICgRH9PIC4l+oeCL6GCGiD/LiiSieiOKJWBBPxIJ4Ih6+1CSeiOKJKJ7fRYgonp+XtcYTsSCeiAXxRCyIJ+LggG33rQrYfGN9wC13VgbceGtNwO33Rgd0c3BAdwcHdHtwQPcHP4ANwePtCB5uS/Boe4IH2wQAAAAAAAAAAABP+Af0LCPlC+DsfgAAAABJRU5ErkJggg==";
    private static final String XXXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAABg0lEQVR42u3dsRHCQAwFUTflgP5roQ48FEDE2Sfpv50ht/5uzB0HAAAAAAAAAAAAAAAAAAAAAAAAAPzk/To///7cGh5Ah2FS7tw2TOVxEm4sMU7FgabfV26gSiNNvq30SBWGmnpXm6F2jjXxppZj7Rhs2j3tB3tytEm3jArgieGm3DE2gDvHm3BDRAB3DNj9++MCWDli52+PDmDFkF2/WwALxuz4zQJYNGi37xXAwlE7fasIFg9LfnAE5AdHQH5wBOQHR0C+CMgXAfkiIF8E5IuAfBGQLwLyRUC+CMgXAfkiIF8E5IuAfBGQLwLyRUC+AARAvgjIFwH5IiBfBOSLgHwRkC8C8kVAvgjIFwH5IiBfBOSLgHwRkC8C8kVQVX7FbyHfn0SR72/iyPdHkeT7q1gB+LNoAfi7eAF4MEIAnowRgEejBODZOAF4OFIAno4VgMejBeD5eAGUGEoAG4dyW3AA7gsOwI3BAbgzOAC3AgAAAAAAAAAAAAAAAAAAAAAAAMCXC+5AnD5h7OqKAAAAAElFTkSuQmCC";

    public CloseNavigationButton(Context context) {
        super(context);
        // The picture carries no word, so the button gets one for accessibility.
        setContentDescription("Close");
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
