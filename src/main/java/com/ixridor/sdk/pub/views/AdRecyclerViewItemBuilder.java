/*
 * Creates an AdInlineLW ready to be placed in a RecyclerView row, set up with a master tag, ad
 * size and debug flag. The two-argument form returns it as a plain View with debug off.
 */
package com.ixridor.sdk.pub.views;

import android.content.Context;
import android.view.View;

import com.ixridor.sdk.utils.AdSize;

import java.util.Random;

public class AdRecyclerViewItemBuilder {

    public static AdInlineLW init(Context context, int masterTag, AdSize adSize, boolean debug) {
        Random rnd = new Random();
        // nextInt(6) gives 0 to 5, so the key is 5 to 10 and never View.NO_ID, which lets the
        // constructor's ID check pass.
        int key = 5 + rnd.nextInt(6);
        AdInlineLW adView = new AdInlineLW(context, key);
        // After construction the ID is replaced by the master tag.
        adView.setId(masterTag);
        adView.setMasterTagId(masterTag);
        adView.setDebugMode(debug);
        adView.setAdSize(adSize);
        return adView;
    }

    public static View init(Context context, int masterTag, AdSize adSize) {
        return init(context, masterTag, adSize, false);
    }
}
