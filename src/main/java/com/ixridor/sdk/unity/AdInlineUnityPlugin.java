/*
 * Places an AdInline view inside a full-screen RelativeLayout overlay for a Unity host, either at
 * one of nine preset positions or at a dp offset from the overlay's top-left corner. The
 * constructor queues setup on mainHandler. Each show call then queues a runnable that clears the
 * overlay, applies layout params, loads the ad and adds it back. The position or coordinates are
 * captured when the call is made and applied later on the main thread.
 */
package com.ixridor.sdk.unity;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.pub.views.AdInline;

public class AdInlineUnityPlugin extends BaseUnityPlugin {


    public AdInlineUnityPlugin(final Activity activity, int masterTag) {
        super(activity);
        // masterTag is read inside the runnable, so it must stay effectively final. Setup runs
        // before any show runnable because both go through the same mainHandler queue.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                relativeLayout = new RelativeLayout(activity);
                ad = new AdInline(activity);
                ad.setMasterTagId(masterTag);
                activity.addContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void showAtPosition(int position) {

        mainHandler.post(new ShowAtPositionRunnable(position));
    }

    public void showAbsolute(int x, int y) {
        mainHandler.post(new ShowAbsoluteRunnable(x, y));
    }

    /**
     * Holds the preset index chosen on the calling thread until run executes on the main thread.
     */
    public class ShowAtPositionRunnable implements Runnable {
        int position;

        public ShowAtPositionRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            Log.debugWarning("ShowAtPositionRunnable");
            // Removing all views first detaches the ad from any earlier show, so a repeated call
            // re-adds it instead of failing on a view that already has a parent.
            relativeLayout.removeAllViews();
            ((AdInline) ad).setLayoutParams(createLayoutParams(position));
            ((AdInline) ad).loadAd();
            relativeLayout.addView(((AdInline) ad));
        }
    }

    public class ShowAbsoluteRunnable implements Runnable {
        int x;
        int y;

        public ShowAbsoluteRunnable(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            Log.debugWarning("ShowAbsoluteRunnable");
            // Same clear, lay out, load and add order as ShowAtPositionRunnable, but with
            // margin-based params built from dp coordinates.
            relativeLayout.removeAllViews();
            ((AdInline) ad).setLayoutParams(createAbsoluteLayoutParams(x, y, activity));
            ((AdInline) ad).loadAd();
            relativeLayout.addView(((AdInline) ad));
        }
    }

    /**
     * Positions form a 3 by 3 grid in row-major order, with row = position / 3 and column =
     * position % 3. For example, 5 gives row 1, column 2, which is center right. Any value outside
     * 0 to 8, such as 9 or -1, falls to the default, top center. The view keeps WRAP_CONTENT size
     * in every case.
     */
    private static RelativeLayout.LayoutParams createLayoutParams(int position) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case 0: // top left
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                break;
            case 1: // top center
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            case 2: // top right
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                break;
            case 3: // center left
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 4: // center
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 5: // center right
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 6: // bottom left
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case 7: // bottom center
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case 8: // bottom right
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        return layoutParams;
    }

    /**
     * No alignment rules are added, so the view sits at the overlay's top-left corner shifted by
     * the left and top margins; the right and bottom margins are zero.
     */
    private static RelativeLayout.LayoutParams createAbsoluteLayoutParams(int x, int y, Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Falls back to a density of 1 when no context is given.
        float density = 1f;

        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }

        // x and y are in dp and are converted with CoreUtils.dpToPx, using the density from the
        // context's display metrics.
        layoutParams.setMargins(CoreUtils.dpToPx(x, density), CoreUtils.dpToPx(y, density), 0, 0);
        return layoutParams;
    }

}
