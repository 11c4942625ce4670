/*
 * Drives an AdHesion banner for a Unity host by posting each view change to mainHandler, which
 * runs on the activity's main looper. The constructor queues a setup step that builds a
 * full-screen RelativeLayout overlay and the AdHesion view, so setters and showAd called later run
 * after it in queue order. Getters read the ad directly on the calling thread. showAd clears the
 * overlay, loads the ad and adds it back filling the overlay, and setPosition picks top or bottom
 * placement.
 */
package com.ixridor.sdk.unity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.pub.views.AdHesion;

public class AdHesionUnityPlugin extends BaseUnityPlugin {


    public AdHesionUnityPlugin(final Activity activity, final int masterTag) {
        super(activity);
        // Setters posted later run after this in the same queue, so they can cast ad without a
        // null check; the getters run outside the queue and must check.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                relativeLayout = new RelativeLayout(activity);
                ad = new AdHesion(activity);
                ad.setMasterTagId(masterTag);
                // addContentView adds the overlay on top of the activity's existing content,
                // filling the window.
                activity.addContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }


    public void setShowCloseButton(final boolean showCloseButton) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((AdHesion) ad).setShowCloseButton(showCloseButton);
            }
        });
    }

    public void setHideOnSwipe(final boolean hideOnSwipe) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((AdHesion) ad).setHideOnSwipe(hideOnSwipe);
            }
        });
    }

    /**
     * Reads on the calling thread without posting, so the result reflects only setters that have
     * already run. Returns false while ad is not yet set.
     */
    public boolean isHideOnSwipe() {
        if (ad != null) {
            return ((AdHesion) ad).isHideOnSwipe();
        }

        return false;
    }

    public boolean isShowCloseButton() {
        if (ad != null) {
            return ((AdHesion) ad).isShowCloseButton();
        }

        return false;
    }

    public void setPosition(final int position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdHesion adHesion = (AdHesion) ad;

                // Only 0 selects TOP; any other value, such as 1 or -1, selects BOTTOM.
                if (position == 0) {
                    adHesion.setAdPositionType(AdformEnum.AdPositionType.TOP);
                } else {
                    adHesion.setAdPositionType(AdformEnum.AdPositionType.BOTTOM);
                }
            }
        });
    }

    public void showAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdHesion adHesion = (AdHesion) ad;
                // Clearing first detaches the ad view if an earlier showAd added it, so addView
                // below does not fail on a view that already has a parent.
                relativeLayout.removeAllViews();
                adHesion.setLayoutParams(createAbsoluteLayoutParams());
                adHesion.loadAd();
                relativeLayout.addView(adHesion);
            }
        });
    }

    /**
     * MATCH_PARENT in both directions with no alignment rules, so the ad view fills the overlay.
     */
    private static RelativeLayout.LayoutParams createAbsoluteLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
