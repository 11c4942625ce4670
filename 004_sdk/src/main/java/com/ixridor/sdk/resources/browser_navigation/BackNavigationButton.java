package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Back button of the in-app browser. Its picture is a placeholder, a blue triangle pointing left
 * on a clear 32 dp square: a PNG per density, made by a script and kept here Base64 encoded.
 */
public class BackNavigationButton extends BaseImageButton {

    private static final String MDPI = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAZUlEQVR42u2WQQ4AEAwE+xLv9VHv4OQmgla7TXYS55kERYQQ4kCprYeJ5woTuwasxC4BO/HXgBPxl4AbsWnAi9gkQCNWBViIcweEbwHMIYS5hjCDCGYUwzxGMM8xzIcE5ktGSAoGer374NwqEEAAAAAASUVORK5CYII=";
    private static final String LDPI = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAR0lEQVR42mNgGAWjgFgg1/H0P80MhmGaGUxVC7AZTBUL8BlMkQXEGEyWBaQYPDgtoHkQ0S2S6ZZM6ZbR6FZU0K2wGwWDHwAA8Z/41VaL1YAAAAAASUVORK5CYII=";
    private static final String HDPI = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAi0lEQVR42u2YyQ2AMAzAOgnzsihzwIsHEkIcPRJjS/xtCWjSUkREREQOTPOyphXfn7TiqQLOxFMEXImHDrgjHjLgiXiogDfiIQK+iA8NqCE+JKCmeNeAFuJdAlqKNw3oIW4A+hXCfMSY3yjmIMOMEphhDjNOYxYazEqJWeox1yqYiy3M1aKIiMjv2AAgLuN+ENSaiQAAAABJRU5ErkJggg==";
    private static final String XHDPI = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAsklEQVR42u3Z0Q2DMAwAUU/Sebsoc9CvSv2oELRA7PidlAHupITERAAAAAAA6vJ4Lmtb8fdqK94qwDfxFgG2xKcOsEd8ygBHxKcK8Iv4FAH+ES8d4AzxkgHOFC8V4ArxEgGuFE8d4A7xlAHuFE8VYIR4igAjxYcGyCA+JEAmcQFsAYegz6CLkKuwx5DnsIGIkZihqLG4HyOz0T7AkRDRgfYBtkJER9oH+AwRAAAAAIB9vABy2Sme9blksAAAAABJRU5ErkJggg==";
    private static final String XXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAA+klEQVR42u3ZwQ3CQBAEQUdCvCRKHPAihr7dq5KcwPTD8vp5AAAAAAAAADjF6/35WiEa/v9YIxpegHh4AeLhBYiHFyAeXoB4eAHi4QWIhxcgHl6AeHgB4uEFiIcXIB5egHh4AeLhrw5wwvBXBjhp+KsCnDj8FQFOHn51gAnDrwwwafhVASYOvyLA5OFHB9gw/MgAm4YfFWDj8CMCbB5eAAGE8BIWQAgfYgI4RTjGCeAcLYQAfkkKIcB9IZ6bCSCEAHUIq8chrB2HsHIcwrpxCKvGIawZh7BiHMJ6cQirxSGsFYewUhzCOnEIq8QhrBGHsAIAAAAAAAAwxA8Uza+liizvYwAAAABJRU5ErkJggg==";
    private static final String DPI_560 = "iVBORw0KGgoAAAANSUhEUgAAAHAAAABwCAYAAADG4PRLAAABFUlEQVR42u3ZQQ2AQBAEQZSgF6PogBce6N3q5AxMvTZ3HJIkSZIkSZIkSZIkSZIkKdR53Y8VonDfs0YUDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcDmAcbjXgBLiVgJPgVgFOhFsBOBluNOAGuJGAm+BGAW6EGwG4GS4NCA4gQJAAQQIE6ZAHCBIgSIC+k0ACBAkQJMBdkNTikLTikJTikHTikFTikDTikBTikNaPQ1o9DmntOKSV45DWjUNaNQ5pzTikFeOQ1otDWi0Oaa04pJXikNaJQ1olDmmNOKQVJEmSJEmSJEmSJEmSJEn/7wW/q++b/Wm3IQAAAABJRU5ErkJggg==";
    private static final String XXXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAABRElEQVR42u3WsQ3AIBAEQSqhXjdKHRA5JCPbGYkG/layxwAAAAAAAAAAAAAAAADggfmt7QrR4f/nGtHhBRAfXgDx4QUQH14A8eEFEB9eAPHhBRAfXgDx4QUQH14A8eEFEB9eAPHhBRAfXgDx4QUQH14A8eEFEB9eAPHhBRAfXgDx4QUQH14A8eEFEB9eAPHhBRAfXgDx4QUQH14A8eEFEB9eAPHh0wEYPhqAwaMBGDoagIGjARhWAMb1CRCCn0AhCEAIAhCCAIQgACEIQAgCEIIAhCAAIQhACAIQggCEYMV4CNaLh2C1eAjWiodgpXgI1omHYJV4CNaIh2CFeAiuHw/B1eMhuHY8BFeOh+C68RBcNR6Ca8ZDcMV4CK4XD8HV4iG4VjwEV4qH4DrxEFwlHoJrxENwBQAAAAAAAAAAAAAAAODuAHTEpnXLzaKyAAAAAElFTkSuQmCC";

    public BackNavigationButton(Context context) {
        super(context);
        // The picture carries no word, so the button gets one for accessibility.
        setContentDescription("Back");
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
