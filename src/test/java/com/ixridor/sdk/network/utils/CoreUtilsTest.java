/*
 * Checks the CoreUtils helpers that sort ad tags and build request values. They cover URL and VAST
 * detection on sample tags, lower-case hex SHA-1 and MD5 digests with null results for missing
 * input, domain building from a package name, and reading consent values from default shared
 * preferences before and after the IAB consent keys are written.
 */
package com.ixridor.sdk.network.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    /** An ad tag is loaded as a link, parsed as VAST, or else taken as the ad's own markup. */
    @Test
    public void adTagIsLinkVastOrMarkup() {
        assertTrue(CoreUtils.isValidUrl("https://ads.example.com/vast.xml?id=1"));
        assertTrue(CoreUtils.isValidUrl("http://127.0.0.1:8080/vast"));
        // A tag that is markup is not a URL, even though it contains one.
        assertFalse(CoreUtils.isValidUrl("<script src=\"http://ads.example.com/a.js\"></script>"));
        // Only http and https schemes count, so ftp is refused.
        assertFalse(CoreUtils.isValidUrl("ftp://ads.example.com/a"));
        assertFalse(CoreUtils.isValidUrl(null));

        // An XML declaration, a comment and line breaks before the VAST root are all allowed.
        assertTrue(CoreUtils.isVast("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- ad -->\n<VAST version=\"3.0\"></VAST>"));
        assertTrue(CoreUtils.isVast("  <VAST version=\"2.0\"/>"));
        // A VAST tag inside other markup does not count, because the document must start with it.
        assertFalse(CoreUtils.isVast("<div>see <VAST> docs</div>"));
        assertFalse(CoreUtils.isVast("{\"ads\":[]}"));
    }

    /** Device ids go out as lower-case hex digests; a missing id sends nothing. */
    @Test
    public void deviceIdDigests() {
        // These are the published SHA-1 and MD5 digests of "abc", written in lower-case hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CoreUtils.stringToSha1("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CoreUtils.stringToMd5("abc"));
        assertNull(CoreUtils.stringToSha1(null));
        // An empty id gives null, not the digest of an empty string.
        assertNull(CoreUtils.stringToMd5(""));
        // The package name's dot-separated parts are reversed: com.example.game becomes
        // game.example.com.
        assertEquals("game.example.com", CoreUtils.getDomain("com.example.game"));
    }

    /** GDPR values come from a consent platform's stored values only when it says it is present. */
    @Test
    public void consentPlatformValues() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CoreUtils.getCMPPresent(context));
        // With no consent platform stored, the GDPR flag is -1, which keeps it apart from the
        // stored "0" read below.
        assertEquals(-1, CoreUtils.getGdprFromPreferences(context));
        assertNull(CoreUtils.getGdprConsentStringFromPreferences(context));

        // Uses the IAB consent keys in default shared preferences. commit writes them
        // synchronously, so the reads that follow see the new values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("IABConsent_CMPPresent", true)
                .putString("IABConsent_SubjectToGDPR", "0")
                .putString("IABConsent_ConsentString", "BOconsent")
                .commit();
        assertTrue(CoreUtils.getCMPPresent(context));
        // The stored string "0" is read back as the int 0.
        assertEquals(0, CoreUtils.getGdprFromPreferences(context));
        assertEquals("BOconsent", CoreUtils.getGdprConsentStringFromPreferences(context));
    }
}
