/*
 * Loads a banner into AdHesion for master tag 555 and checks where the inner AdInline, its first
 * child, sits within a FrameLayout parent. AdInlineDriver waits for the banner parked while its
 * page loads, plays the page's part, and runs the clock until the banner is shown. The position
 * type is then switched from BOTTOM to TOP.
 */
package com.ixridor.sdk.pub.views;

import static com.ixridor.sdk.pub.views.AdInlineDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHesionTest {

    private final AdServerStub server = AdServerStub.start().useForSdk();

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    /** A banner loaded into AdHesion sits at the bottom of its parent, and at the top when set so. */
    @Test
    public void pinsLoadedBannerToBottomOrTopOfParent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        AdHesion adHesion = new AdHesion(activity);
        adHesion.setMasterTagId(555);
        adHesion.setAdPositionType(AdformEnum.AdPositionType.BOTTOM);
        parent.addView(adHesion);
        adHesion.onResume();
        adHesion.loadAd();

        AdInline adInline = (AdInline) adHesion.getChildAt(0);
        SingleInnerContainer banner = AdInlineDriver.loadingBanner(adInline);
        // The first contract body carries the master tag as JSON.
        assertTrue(server.getRequests(AdServerStub.CONTRACT_PATH).get(0).body.contains("\"master_tag_id\":555"));
        AdInlineDriver.playPage(banner);
        idle(1000);
        assertSame(banner, adInline.viewAnimator.getShown());
        assertEquals(50, adInline.getHeight());
        // Under BOTTOM the banner's bottom edge is flush with the parent's bottom edge.
        assertEquals(parent.getHeight(), adInline.getBottom());

        adHesion.setAdPositionType(AdformEnum.AdPositionType.TOP);
        idle(1000);
        assertEquals(0, adInline.getTop());
        assertEquals(50, adInline.getHeight());
    }
}
