/*
 * Bridges the Unity-facing UnityAd interface to an Ad view; subclasses assign ad and
 * relativeLayout in their own setup runnable. Most setters hand their work to mainHandler, which
 * is bound to the activity's main looper, so changes to the ad happen on the UI thread in the
 * order they were posted; the video setters and setDimOverlayEnabled use runOnUiThread instead.
 * Getters read ad directly on the calling thread and return a fixed default while it is null.
 * Lifecycle calls become LifeCycleRunnable instances carrying the ad captured at call time, and
 * dispose detaches the overlay.
 */
package com.ixridor.sdk.unity;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.interfaces.Ad;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.SmartAdSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class BaseUnityPlugin implements UnityAd {

    /**
     * Stays null until the subclass setup runnable runs; getters and lifecycle methods read it on
     * the calling thread.
     */
    protected Ad ad;

    protected final Activity activity;
    /**
     * Bound to the activity's main looper, so posted runnables run on the UI thread one after
     * another in FIFO order.
     */
    protected Handler mainHandler;
    /**
     * Overlay that hosts the ad view; subclasses create it and dispose removes it from its parent.
     */
    protected RelativeLayout relativeLayout;

    /**
     * Only the most recent resume is tracked: a second onResume replaces this reference, so
     * onPause can cancel only the latest one.
     */
    private Runnable pendingResume;

    public BaseUnityPlugin(Activity activity) {
        this.activity = activity;
        mainHandler = new Handler(activity.getMainLooper());
    }

    @Override
    public void onResume() {
        // The ad is captured now, not when the runnable runs. If the subclass setup has not run
        // yet, the event only logs. Resume is delayed 350 ms, and a pause within that window
        // cancels it.
        pendingResume = new LifeCycleRunnable(LifeCycleRunnable.LifeCycleEvent.RESUME, ad);
        mainHandler.postDelayed(pendingResume, 350);
    }

    @Override
    public void onPause() {
        mainHandler.removeCallbacks(pendingResume);
        // Posted without delay after the pending resume is cancelled, so a quick resume followed
        // by a pause leaves the ad paused rather than resumed.
        mainHandler.post(new LifeCycleRunnable(LifeCycleRunnable.LifeCycleEvent.PAUSE, ad));
    }

    @Override
    public void onDestroy() {
        // Posted immediately and leaves pendingResume untouched.
        mainHandler.post(new LifeCycleRunnable(LifeCycleRunnable.LifeCycleEvent.DESTROY, ad));
    }

    @Override
    public void setListener(final AdListener adListener) {
        // Runs after the subclass setup queued in its constructor, which assigns ad.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ad.setListener(adListener);
            }
        });
    }

    @Override
    public void setStateListener(final AdStateListener adStateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ad.setStateListener(adStateListener);
            }
        });
    }

    @Override
    public void setAdSize(final int width, final int height, final boolean isSmart) {
        // Width, height and isSmart are captured in AdSizeRunnable now and applied on the main
        // thread.
        mainHandler.post(new AdSizeRunnable(width, height, isSmart));
    }

    @Override
    public void setAdditionalDimensionsEnabled(final boolean enabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ad.setEnabledAdditionalDimensions(enabled);
            }
        });
    }

    /**
     * Reads ad directly on the calling thread; returns false while ad is not yet set.
     */
    @Override
    public boolean isAdditionalDimensionsEnabled() {
        if (ad != null) {
            return ad.isEnabledAdditionalDimensions();
        }

        return false;
    }

    @Override
    public ArrayList<AdSize> getSupportedDimensions() {
        // Returns null when the ad is not yet set or has no sizes. Otherwise it returns a new
        // mutable list copied from the array.
        if (ad == null || ad.getAdSupportedSizes() == null) {
            return null;
        } else {
            return new ArrayList<>(Arrays.asList(ad.getAdSupportedSizes()));
        }
    }

    @Override
    public void setSupportedDimensions(final ArrayList<AdSize> adSizes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is converted when the runnable runs, not at call time, so changes made
                // to adSizes in between are included.
                AdSize[] sizesArray = adSizes.toArray(new AdSize[adSizes.size()]);
                ad.setSupportedSizes(sizesArray);
            }
        });
    }

    @Override
    public void setDebug(final boolean debugEnabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // From here on, the posted setters skip silently while ad is still null.
                if (ad != null) {
                    ad.setDebugMode(debugEnabled);
                }
            }
        });
    }

    @Override
    public void setAdTag(final String adTag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setAdTag(adTag);
                }
            }
        });
    }

    @Override
    public void setAdTransitionStyle(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both this method and setModalPresentationStyle map the Unity int through
                // AnimationType.parseUnityType.
                if (ad != null) {
                    ad.setBannerAnimationType(AdformEnum.AnimationType.parseUnityType(type));
                }
            }
        });
    }

    @Override
    public void setModalPresentationStyle(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setModalPresentationStyle(AdformEnum.AnimationType.parseUnityType(type));
                }
            }
        });
    }

    @Override
    public void setKeyValues(final HashMap<String, String> keyValues) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setKeyValues(keyValues);
                }
            }
        });
    }

    @Override
    public void setKeywords(final ArrayList<String> keywords) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setKeywords(keywords);
                }
            }
        });
    }

    @Override
    public void setFallbackMasterTag(final int fallBackMasterTag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setFallbackMasterTagId(fallBackMasterTag);
                }
            }
        });
    }

    @Override
    public int getFallbackMasterTag() {
        if (ad != null) {
            return ad.getFallbackMasterTagId();
        }

        return 0;
    }

    @Override
    public void setVideoCloseOnComplete(final boolean closeOnComplete) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setVideoCloseOnComplete(closeOnComplete);
                }
            }
        });
    }

    @Override
    public void setVideoMuteOnInit(final boolean muteOnInit) {
        // runOnUiThread runs the block at once when already on the UI thread, ahead of anything
        // still queued on mainHandler, and posts it otherwise. The null check covers a call made
        // before setup has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setVideoMuteOnInit(muteOnInit);
                }
            }
        });
    }

    @Override
    public void setVideoCloseButtonShowBehavior(final int behavior) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior.parseType(behavior));
                }
            }
        });
    }

    @Override
    public void setVideoPlayerSkinType(final int skinType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType.parseType(skinType));
                }
            }
        });
    }

    @Override
    public boolean getVideoCloseOnComplete() {
        if (ad != null) {
            return ad.isCloseOnComplete();
        }

        return false;
    }

    @Override
    public boolean getVideoMuteOnInit() {
        if (ad != null) {
            return ad.isMuteOnInit();
        }

        return false;
    }

    @Override
    public int getVideoCloseButtonShowBehavior() {
        if (ad != null) {
            // Converts the enum back to its int code with getValue, the counterpart of parseType
            // in the setter; returns 0 while ad is null.
            return ad.getCloseButtonShowBehavior().getValue();
        }

        return 0;
    }

    @Override
    public int getVideoPlayerSkinType() {
        if (ad != null) {
            return ad.getVideoPlayerSkinType().getValue();
        }

        return 0;
    }

    @Override
    public void setDimOverlayEnabled(final boolean dimOverlayEnabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setDimOverlayEnabled(dimOverlayEnabled);
                }
            }
        });
    }

    /**
     * Only detaches views: relativeLayout is emptied and removed from its parent, while the ad
     * itself is destroyed only through onDestroy. Nothing happens if ad or relativeLayout is still
     * null when this runs.
     */
    public void dispose() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null && relativeLayout != null) {
                    relativeLayout.removeAllViews();
                    ViewGroup parent = (ViewGroup) relativeLayout.getParent();
                    if (parent != null) {
                        parent.removeView(relativeLayout);
                    }
                }
            }
        });
    }

    /**
     * Captures the requested size on the calling thread for use on the main thread.
     */
    public class AdSizeRunnable implements Runnable {
        private boolean isSmart;
        private int width;
        private int height;

        public AdSizeRunnable(int width, int height, boolean isSmart) {
            this.width = width;
            this.height = height;
            this.isSmart = isSmart;
        }

        @Override
        public void run() {
            if (ad != null) {
                // When isSmart is true, width and height are ignored: (320, 50, true) sets a
                // SmartAdSize, while (320, 50, false) sets AdSize(320, 50).
                if (isSmart) {
                    ad.setAdSize(new SmartAdSize());
                } else {
                    ad.setAdSize(new AdSize(width, height));
                }
            }
        }
    }
}
