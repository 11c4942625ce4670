/*
 * Tests VASTMacroController.findMacroAndReplace. [ERRORCODE] takes the code passed as the second
 * argument, the other macros take values from the MacroReplacement, and a macro whose value is
 * null keeps its bracketed name.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VASTMacroControllerTest {

    /** Supplied values go in URL-encoded; a macro without a value stays as it is. */
    @Test
    public void fillsSuppliedMacros() {
        VASTMacroController controller = new VASTMacroController(new VASTMacroController.MacroReplacement() {
            @Override
            public String contentReplace() {
                return null;
            }

            @Override
            public String cacheReplace() {
                return "12345678";
            }

            @Override
            public String assetReplace() {
                return "http://h/v.mp4";
            }
        });
        assertEquals("http://h/e?c=403&cb=12345678&a=http%3A%2F%2Fh%2Fv.mp4&p=[CONTENTPLAYHEAD]",
                controller.findMacroAndReplace("http://h/e?c=[ERRORCODE]&cb=[CACHEBUSTING]&a=[ASSETURI]&p=[CONTENTPLAYHEAD]", "403"));
    }
}
