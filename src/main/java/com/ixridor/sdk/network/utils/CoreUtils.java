package com.ixridor.sdk.network.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixridor.sdk.network.entities.Dimen;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Device, application and content checks the ad requests are built from.
 */
public class CoreUtils {

    /**
     * Consent values a consent management platform stores in the default shared preferences
     * (IAB consent framework keys).
     */
    static final String IAB_CMP_PRESENT = "IABConsent_CMPPresent";
    static final String IAB_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";
    static final String IAB_CONSENT_STRING = "IABConsent_ConsentString";

    /**
     * VAST content: an optional XML declaration and comments, then the VAST root element.
     */
    private static final Pattern VAST_PATTERN =
            Pattern.compile("^\\s*(<\\?xml.*?\\?>\\s*)?(<!--.*?-->\\s*)*<VAST[\\s>/]", Pattern.DOTALL);

    /**
     * Rounds down, like Utils.dpToPx.
     */
    public static int dpToPx(int dp, float density) {
        return (int) Math.floor(dp * density);
    }

    /**
     * Rounds down, like Utils.pxToDp.
     */
    public static int pxToDp(int px, float density) {
        return (int) Math.floor(px / density);
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Size of the whole display in pixels, system bars included.
     */
    public static Dimen pullFullScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return new Dimen(metrics.widthPixels, metrics.heightPixels);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? null : label.toString();
    }

    /**
     * @return the version name, or null when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The application's domain read from its package name in reverse: "com.example.game" gives
     * "game.example.com". Null or empty gives null.
     */
    public static String getDomain(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return null;
        }
        String[] parts = packageName.split("\\.");
        StringBuilder domain = new StringBuilder();
        for (int i = parts.length - 1; i >= 0; i--) {
            if (parts[i].length() == 0) continue;
            if (domain.length() > 0) domain.append('.');
            domain.append(parts[i]);
        }
        return domain.toString();
    }

    /**
     * @return the device id, or null without the phone state permission or when the system
     * refuses it.
     */
    public static String getDeviceImei(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the Wi-Fi MAC address, or null without the Wi-Fi state permission or when the
     * system refuses it.
     */
    public static String getMacAddress(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lower-case hex SHA-1 of the UTF-8 bytes. Null or empty gives null, so the value is left out
     * of the request.
     */
    public static String stringToSha1(String value) {
        return digest("SHA-1", value);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes. Null or empty gives null.
     */
    public static String stringToMd5(String value) {
        return digest("MD5", value);
    }

    /**
     * A stable key for the string (used for cache file names and script hashes): its MD5.
     */
    public static String stringToHash(String value) {
        return stringToMd5(value);
    }

    private static String digest(String algorithm, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * True for an absolute http or https URL with a host and no whitespace, so an ad tag that is
     * HTML or VAST content is not taken for a link.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        String trimmed = url.trim();
        if (trimmed.length() == 0 || trimmed.matches("(?s).*\\s.*")) {
            return false;
        }
        try {
            URL parsed = new URL(trimmed);
            String protocol = parsed.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol))
                    && parsed.getHost() != null && parsed.getHost().length() > 0;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * True when the content is a VAST document: its first element is VAST.
     */
    public static boolean isVast(String content) {
        return content != null && VAST_PATTERN.matcher(content).find();
    }

    /**
     * True when a consent management platform has said it is present.
     */
    public static boolean getCMPPresent(Context context) {
        return getPreferences(context).getBoolean(IAB_CMP_PRESENT, false);
    }

    /**
     * @return 1 when the user is subject to GDPR, 0 when not, -1 when the platform has not said.
     */
    public static int getGdprFromPreferences(Context context) {
        String subject = getPreferences(context).getString(IAB_SUBJECT_TO_GDPR, null);
        if ("1".equals(subject)) {
            return 1;
        } else if ("0".equals(subject)) {
            return 0;
        }
        return -1;
    }

    public static String getGdprConsentStringFromPreferences(Context context) {
        return getPreferences(context).getString(IAB_CONSENT_STRING, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
