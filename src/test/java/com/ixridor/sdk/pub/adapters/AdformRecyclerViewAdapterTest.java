/*
 * Checks AdformRecyclerViewAdapter wrapping an app's adapter with an ad every third row. In a real
 * RecyclerView, the rows read back as the app's item texts and AdInlineLW ads, and the ad rows
 * send a contract for master tag 555. A second test checks the row and position arithmetic alone,
 * without laying out any view.
 */
package com.ixridor.sdk.pub.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.pub.views.AdInlineLW;
import com.ixridor.sdk.stubs.AdServerStub;
import com.ixridor.sdk.utils.AdSize;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdformRecyclerViewAdapterTest {

    private final AdServerStub server = AdServerStub.start();

    @Before
    public void setUp() {
        server.useForSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    /** Every third row of the app's list is an ad loaded from the ad server; all the app's items follow in order. */
    @Test
    public void adsAtEveryThirdRowAndAllItemsInOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // With 5 items and an ad every third row, rows 2 and 5 are ads, giving 7 rows: item 0,
        // item 1, ad, item 2, item 3, ad, item 4.
        list.setAdapter(new AdformRecyclerViewAdapter(new AppAdapter(5), 555, new AdSize(320, 50),
                new AdformRecyclerViewAdParams() {
                    @Override
                    public int showAdEveryNTime() {
                        return 3;
                    }

                    @Override
                    public RelativeLayout.LayoutParams createAdRelativeLayoutParams() {
                        return null;
                    }
                }));

        List<String> rows = new ArrayList<>();
        // Each row is scrolled to, then measured and laid out at a fixed 1080×1920, so the
        // RecyclerView binds a holder for that position before it is looked up.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            } else {
                // An ad row is a ViewGroup whose first child is the AdInlineLW, identified here by
                // its master tag.
                AdInlineLW ad = (AdInlineLW) ((ViewGroup) row).getChildAt(0);
                rows.add("ad " + ad.getMasterTagId());
            }
        }
        assertEquals(List.of("item 0", "item 1", "ad 555", "item 2", "item 3", "ad 555", "item 4"), rows);

        AdServerStub.Request request = null;
        // Up to 100 rounds, each moving the clock 100 ms and then waiting briefly for the first
        // contract request.
        for (int i = 0; i < 100 && request == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            request = server.awaitRequest(AdServerStub.CONTRACT_PATH, 1, 50);
        }
        assertNotNull("the ad rows ask the ad server", request);
        assertEquals(555, new JSONObject(request.body).getInt("master_tag_id"));
    }

    /** With an ad every third row, 9 items need 4 ads between them: 13 rows, the last one item 8. */
    @Test
    public void lastItemIsKeptAfterTheLastAd() {
        AdformRecyclerViewAdapter adapter = new AdformRecyclerViewAdapter(new AppAdapter(9), 555, new AdSize(320, 50),
                new AdformRecyclerViewAdParams() {
                    @Override
                    public int showAdEveryNTime() {
                        return 3;
                    }

                    @Override
                    public RelativeLayout.LayoutParams createAdRelativeLayoutParams() {
                        return null;
                    }
                });

        // Ads sit at rows 2, 5, 8 and 11, four in all, so 9 items plus 4 ads make 13 rows.
        assertEquals(13, adapter.getItemCount());
        assertFalse(adapter.isAdAt(12));
        // Row 12 has four ad rows before it, so it maps to item 12 - 4 = 8.
        assertEquals(8, adapter.getOriginalPosition(12));
    }

    /** The app's own adapter: one text row per item. */
    static class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        AppAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
