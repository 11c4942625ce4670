/*
 * Puts an AdInlineLW in row 0 of a 50-row ListView and follows its refresh through scrolling. The
 * banner loads for master tag 777. With row 0 scrolled out, the view is detached, its refresh
 * controller is PAUSED, and no second contract request comes. Scrolled back, the same AdInlineLW
 * is reattached with the same banner, and refresh sends a second request. The adapter builds the
 * ad row lazily in getView and keeps it in adRow.
 */
package com.ixridor.sdk.pub.views;

import static com.ixridor.sdk.pub.views.AdInlineDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.StatefullLoaderController;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.stubs.AdServerStub;
import com.ixridor.sdk.utils.AdSize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdInlineLWTest {

    private final AdServerStub server = AdServerStub.start().useForSdk();
    private Activity activity;
    private AdInlineLW adRow;

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    /**
     * The banner of a ListView's first row loads; scrolled away it pauses (no refresh comes), and
     * scrolled back it resumes with the same banner and refreshes again.
     */
    @Test
    public void bannerRowLoadsPausesWhenScrolledAwayAndResumes() throws Exception {
        // A short refresh interval, so a second contract request would come within the later clock
        // runs unless refresh is paused.
        server.setRefreshInterval(10);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // activity is assigned above before the list lays out, because the adapter's getView
        // builds the ad row from it.
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle(1000);

        SingleInnerContainer banner = AdInlineDriver.loadingBanner(adRow);
        assertTrue(server.getRequests(AdServerStub.CONTRACT_PATH).get(0).body.contains("\"master_tag_id\":777"));
        AdInlineDriver.playPage(banner);
        idle(1000);
        assertSame(banner, adRow.viewAnimator.getShown());

        // Selecting row 30 takes row 0 out of view, and the ListView detaches the ad row.
        list.setSelection(30);
        idle(1000);
        assertFalse(adRow.isAttachedToWindow());
        assertEquals(StatefullLoaderController.WorldState.PAUSED, adRow.refreshController.getWorldState());
        // Thirty seconds of clock with refresh paused must bring no second contract request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(server.awaitRequest(AdServerStub.CONTRACT_PATH, 2, 1000));

        list.setSelection(0);
        idle(1000);
        assertSame(list, adRow.getParent());
        assertSame(banner, adRow.viewAnimator.getShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotNull(server.awaitRequest(AdServerStub.CONTRACT_PATH, 2, 5000));
    }

    /** An app's adapter: the ad in row 0 (made once, under its own id), text rows below. */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return 50;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the ListView from passing the ad row as convertView for a text
            // row, or the reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                if (adRow == null) {
                    // Made once and returned on every later call, so scrolling back brings back
                    // the same view with its banner.
                    adRow = new AdInlineLW(activity, 7);
                    adRow.setMasterTagId(777);
                    adRow.setAdSize(new AdSize(320, 50));
                }
                return adRow;
            }
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            row.setText("Row " + position);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
            return row;
        }
    };
}
