/*
 * Checks the bitmaps behind the SDK's six image buttons under a 560 dpi configuration. Each bitmap
 * must decode to a 112x112 square. Each must also have a non-zero pixel at one sample point, with
 * a different value for every button. Together these show that each button loads the picture for
 * this density and that no two buttons share a picture.
 */
package com.ixridor.sdk.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixridor.sdk.resources.browser_navigation.BackNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.CloseNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.ForwardNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.RefreshNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.ShareNavigationButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageButtonsTest {

    /** Every button's picture decodes to a 32 dp square (here at 560 dpi), each in its own colour. */
    @Test
    @Config(qualifiers = "560dpi")
    public void picturesDecodeAtTheirDensityInOwnColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The close button plus the five browser navigation buttons.
        BaseImageButton[] buttons = {new CloseImageButton(activity), new BackNavigationButton(activity),
                new ForwardNavigationButton(activity), new RefreshNavigationButton(activity),
                new ShareNavigationButton(activity), new CloseNavigationButton(activity)};
        Set<Integer> colours = new HashSet<>();
        for (BaseImageButton button : buttons) {
            Bitmap bitmap = button.getBitmapByDensity(activity);
            // 560 dpi reads the 560 picture: 32 dp at 3.5x.
            assertEquals(112, bitmap.getWidth());
            assertEquals(112, bitmap.getHeight());
            // The shape's colour, above its word.
            int colour = bitmap.getPixel(56, 12);
            // A zero pixel is fully transparent, which would mean nothing was drawn at that point.
            assertNotEquals(0, colour);
            colours.add(colour);
        }
        // The set holds one entry per distinct colour, so six entries means all six buttons
        // differ.
        assertEquals(buttons.length, colours.size());
    }
}
