/*
 * Checks that the generic XML parser, given the VASTRoot class and a string wrapped as an input
 * stream, builds the VAST object tree from an ad document. One test feeds a full inline ad and
 * walks down from root to ad, inline, creative, linear, media files, tracking, clicks, icons and
 * extensions, checking attributes, element texts, nested objects and repeated elements. The other
 * checks what the parser returns for a document with a different root element and for a truncated
 * one. Both go through the same parse helper, so each call starts from a fresh parser.
 */
package com.ixridor.sdk.entities.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixridor.sdk.parsers.vast.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class VASTParseTest {

    /**
     * The inline ad fixture. Besides the normal fields it holds padded text (" Title " and a CDATA
     * impression with spaces and a raw ampersand), a percent skip offset and progress offset, and
     * an Unknown element inside the second MediaFile, so that trimming, unit conversion and
     * skipping of unmapped tags are all exercised.
     */
    static final String INLINE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"a1\"><InLine>"
            + "<AdSystem version=\"2\">Sys</AdSystem><AdTitle> Title </AdTitle>"
            + "<Impression id=\"i1\"><![CDATA[ http://h/imp?a=1&b=2 ]]></Impression><Error>http://h/err?c=[ERRORCODE]</Error>"
            + "<Creatives><Creative id=\"c1\" sequence=\"2\"><Linear skipoffset=\"25%\"><Duration>00:00:40</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">http://h/start</Tracking>"
            + "<Tracking event=\"progress\" offset=\"50%\">http://h/half</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://h/land</ClickThrough><ClickTracking id=\"k\">http://h/click</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\" scalable=\"true\">"
            + "http://h/small.mp4</MediaFile><MediaFile type=\"video/webm\" width=\"1280\" height=\"720\"><Unknown>x</Unknown>"
            + "http://h/big.webm</MediaFile></MediaFiles>"
            + "<Icons><Icon program=\"AdChoices\" width=\"20\" xPosition=\"right\" offset=\"00:00:05\" duration=\"00:00:15\"><StaticResource creativeType=\"image/png\">http://h/i.png"
            + "</StaticResource><IconClicks><IconClickThrough>http://h/about</IconClickThrough></IconClicks></Icon></Icons>"
            + "</Linear></Creative></Creatives>"
            + "<Extensions><Extension type=\"skip\"><CustomTracking><Tracking event=\"skip\">http://h/skip</Tracking>"
            + "</CustomTracking></Extension></Extensions></InLine></Ad></VAST>";

    /**
     * Builds a new parser per call, so no parser state carries over between the documents that one
     * test parses.
     */
    static VASTRoot parse(String xml) throws Exception {
        return new XmlParser<>(VASTRoot.class).parse(XmlParser.wrapStringAsInputStream(xml));
    }

    /** An inline linear creative binds attributes, texts, child objects and lists; unknown tags are skipped. */
    @Test
    public void parsesInlineLinearCreative() throws Exception {
        VASTRoot root = parse(INLINE);
        assertEquals("3.0", root.getVersion());
        VASTAd ad = root.getAds().get(0);
        assertEquals("a1", ad.getId());
        assertNull(ad.getWrapper());
        VASTInLine inLine = ad.getInLine();
        assertEquals("Sys", inLine.getAdSystem().getText());
        assertEquals("2", inLine.getAdSystem().getVersion());
        // The padding around " Title " is trimmed away.
        assertEquals("Title", inLine.getAdTitle());
        // The CDATA text keeps its literal ampersand and query string, and its surrounding spaces
        // are trimmed.
        assertEquals("http://h/imp?a=1&b=2", inLine.getImpression().get(0).getText());
        // Error texts come back as plain strings, with the [ERRORCODE] macro left as written.
        assertEquals("http://h/err?c=[ERRORCODE]", inLine.getError().get(0));

        VASTCreatives.VASTCreative creative = inLine.getCreatives().getCreatives().get(0);
        // The sequence attribute is read as an int.
        assertEquals(2, creative.getSequence());
        VASTLinear linear = creative.getLinear();
        // The skip offset is given as a percent of the duration: 25% of 00:00:40 is 40 × 0.25 = 10
        // seconds.
        assertEquals(10, linear.getSkipOffsetSeconds());

        VASTMediaFiles.VASTMediaFile small = linear.getMediaFiles().getMediaFiles().get(0);
        VASTMediaFiles.VASTMediaFile big = linear.getMediaFiles().getMediaFiles().get(1);
        assertEquals("video/mp4", small.getType());
        assertEquals(640, small.getWidth());
        // The bitrate attribute "500" comes back as a float, and "true" comes back as a boolean.
        assertEquals(500f, small.getBitrate(), 0f);
        assertTrue(small.isScalable());
        assertEquals("http://h/small.mp4", small.getText());
        assertEquals(720, big.getHeight());
        // The Unknown child inside this MediaFile is skipped, and the file's URL text is still
        // collected around it.
        assertEquals("http://h/big.webm", big.getText());

        VASTTrackingEvents.VASTTracking half = linear.getTrackingEvents().getEvents().get(1);
        assertEquals("progress", half.getEvent());
        // The offset "50%" comes back as the integer 50.
        assertEquals(50, half.getOffsetAsPercent());
        assertEquals("http://h/half", half.getText());
        assertEquals("http://h/land", linear.getVideoClicks().getClickThrough().getText());
        assertEquals("k", linear.getVideoClicks().getClickTracking().get(0).getId());

        VASTIcons.VASTIcon icon = linear.getIcons().icons.get(0);
        assertEquals("AdChoices", icon.program);
        assertEquals(20, icon.width);
        // The non-numeric xPosition "right" comes back as 0.
        assertEquals(0f, icon.xPosition, 0f);
        // Unlike the linear's skip offset, the icon's offset and duration stay as the raw time
        // strings.
        assertEquals("00:00:05", icon.offset);
        assertEquals("00:00:15", icon.duration);
        assertEquals("image/png", icon.staticResource.creativeType);
        assertEquals("http://h/i.png", icon.staticResource.text);
        assertEquals("http://h/about", icon.iconClicks.iconClickThrough);

        VASTExtensions.VASTExtension extension = inLine.getExtensions().getExtensions().get(0);
        assertEquals("skip", extension.getType());
        // The Tracking element under an extension's CustomTracking binds to its own list, separate
        // from the linear's TrackingEvents.
        assertEquals("http://h/skip", extension.getCustomTracking().getTracking().get(0).getText());
    }

    /** A document of another root gives null; a broken one throws. */
    @Test
    public void otherRootGivesNullAndBrokenXmlThrows() throws Exception {
        // The document is well formed but its root is not VAST, so the parser returns null rather
        // than throwing.
        assertNull(parse("<html><body/></html>"));
        try {
            // The Ad element is never closed, so the pull parser reaches the end of the input and
            // throws XmlPullParserException, which the catch below expects.
            parse("<VAST version=\"3.0\"><Ad>");
            fail();
        } catch (XmlPullParserException expected) {
        }
    }
}
