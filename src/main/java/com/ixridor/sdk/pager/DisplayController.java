/*
 * Coordinates a ViewPager with an ad view that shares its parent, showing one, the other, or both
 * while a swipe animates. The constructor builds the ad view, adds it hidden to the listener's
 * view, and routes its load, close and touch callbacks to the Listener while tracking a load
 * state. A page-selection counter, fed by the pager's page listener or by callers, holds isAdReady
 * false until maxPageChange pages have been selected. setState switches visibility and fires show
 * and hide callbacks, and saveInstance and loadInstance carry the plain fields through a Bundle;
 * setState(ANIMATING) reads the pager, so setPager must come first.
 */
package com.ixridor.sdk.pager;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.AdInlinePager;
import com.ixridor.sdk.utils.Utils;

public class DisplayController {

    /**
     * The views and listener are rebuilt, not stored; saveInstance writes only the plain fields
     * below.
     */
    private transient AdInlinePager adInlinePager;
    private transient ViewPager pager;
    private transient Listener listener;

    private State state = State.NORMAL;
    private BannerLoadState bannerLoadState = BannerLoadState.EMPTY;
    /**
     * When true at the time setPager runs, the pager's page-change listener is replaced with one
     * that counts selections.
     */
    private boolean overridePagerPageChangeListener = true;
    /**
     * Read when the ad is closed to decide which way the pager steps.
     */
    private SwipeAnimationController.Direction lastSwipeDirection = SwipeAnimationController.Direction.RIGHT;

    /**
     * Page selections needed before isAdReady can return true; setMaxPageChange keeps it at 1 or
     * more.
     */
    private int maxPageChange = 3;
    private int pageChangeCount = 0;


    /**
     * Bundle keys shared by saveInstance and loadInstance; a missing key reads back as 0, which
     * parseType turns into NORMAL or EMPTY.
     */
    public static final String INSTANCE_STATE = "INSTANCE_STATE";
    public static final String INSTANCE_BANNER_LOAD_STATE = "INSTANCE_BANNER_LOAD_STATE";
    public static final String INSTANCE_MAX_PAGE_CHANGE = "INSTANCE_MAX_PAGE_CHANGE";
    public static final String INSTANCE_PAGE_CHANGE_COUNT = "INSTANCE_PAGE_CHANGE_COUNT";
    public static final String INSTANCE_LAST_SWIPE = "INSTANCE_LAST_SWIPE";
    public static final String INSTANCE_ID = "INSTANCE_ID";

    /**
     * A null listener is rejected because init needs listener.getView() to create and host the ad
     * view.
     */
    public DisplayController(Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Display controller cannot function without its listener");
        }
        this.listener = listener;
        init(listener);
    }

    /**
     * getView() must return a ViewGroup for the cast below. The ad view gets a freshly generated
     * id and stays invisible until setState or updatePagerState shows it.
     */
    void init(final Listener listener) {
        //create ad inline
        adInlinePager = initAdInlinePager(listener);
        adInlinePager.setId(Utils.generateViewId());
        adInlinePager.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline adInline) {
                // The load state is updated before the listener is told, so isAdReady already sees
                // READY inside onLoadSuccess.
                setBannerLoadState(BannerLoadState.READY);
                DisplayController.this.listener.onLoadSuccess(adInline);

            }

            @Override
            public void onAdLoadFail(AdInline adInline, String failError) {
                setBannerLoadState(BannerLoadState.EMPTY);
                DisplayController.this.listener.onLoadFail(adInline, failError);
            }
        });
        adInlinePager.setCloseListener(new AdInlinePager.CloseListener() {
            @Override
            public void onCloseClick(AdInlinePager adView) {
                // Closing moves the pager by at most one page, depending on the last swipe, before
                // the direction is reported.
                updatePagerIndex(lastSwipeDirection);
                DisplayController.this.listener.onAdClose(lastSwipeDirection);

            }
        });
        ((ViewGroup) listener.getView()).addView(adInlinePager);
        adInlinePager.setVisibility(View.INVISIBLE);
        adInlinePager.setTouchListener(new AdInlinePager.TouchListener() {
            @Override
            public void onTouchListener(MotionEvent ev) {
                DisplayController.this.listener.onAdTouchEvent(ev);

            }
        });
    }

    /**
     * Jumps without animation (false) to the index chosen by updatePagerIndexOnSwipeDirection;
     * nothing happens without a pager or adapter.
     */
    public void updatePagerIndex(SwipeAnimationController.Direction newDirection) {
        if (pager != null && pager.getAdapter() != null) {
            pager.setCurrentItem(updatePagerIndexOnSwipeDirection(lastSwipeDirection, newDirection, pager.getCurrentItem(), pager.getAdapter().getCount()), false);
        }
    }

    /**
     * A READY ad is kept rather than replaced. LOADING changes to READY or EMPTY only through the
     * callbacks wired in init.
     */
    public void loadAd() {
        if (bannerLoadState == BannerLoadState.READY) {
            return;
        }
        if (adInlinePager == null) {
            return;
        }
        adInlinePager.setVisibility(View.INVISIBLE);
        adInlinePager.loadAd();
        // Resets the horizontal position to 0.
        adInlinePager.setX(0);
        setBannerLoadState(BannerLoadState.LOADING);
        Log.debugError("Loading banner...");
    }

    /**
     * NORMAL and BANNER each show exactly one view; ANIMATING leaves both visibilities as they
     * are.
     */
    void updatePagerState(ViewPager pager) {
        if (state == State.NORMAL) {
            pager.setVisibility(View.VISIBLE);
            adInlinePager.setVisibility(View.INVISIBLE);
        } else if (state == State.BANNER) {
            pager.setVisibility(View.INVISIBLE);
            adInlinePager.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Package-private and non-final, so a subclass in this package can return another
     * AdInlinePager.
     */
    AdInlinePager initAdInlinePager(Listener listener) {
        return new AdInlinePager(listener.getView().getContext());
    }


    /**
     * Steps back only when both directions are RIGHT and forward only when both are LEFT; mixed
     * directions keep the index. For example, RIGHT then RIGHT at index 2 gives 1, while index 0
     * stays 0; LEFT then LEFT at index 2 of 5 gives 3.
     */
    static int updatePagerIndexOnSwipeDirection(SwipeAnimationController.Direction lastDirection, SwipeAnimationController.Direction newDirection, int currentItemIndex, int itemCount) {
        if (lastDirection == SwipeAnimationController.Direction.RIGHT && newDirection == SwipeAnimationController.Direction.RIGHT) {
            if (currentItemIndex > 0) {
                currentItemIndex--;
            }
        } else if (lastDirection == SwipeAnimationController.Direction.LEFT && newDirection == SwipeAnimationController.Direction.LEFT) {
            if (currentItemIndex < itemCount) {
                currentItemIndex++;
            }
        }
        return currentItemIndex;
    }

    public void onResume() {
        if (adInlinePager != null) {
            adInlinePager.onResume();
        }
    }

    public void onPause() {
        if (adInlinePager != null) {
            adInlinePager.onPause();
        }
    }

    /**
     * After this the ad view is null; loadAd, onResume and onPause check for that, but
     * saveInstance, setState and the keyword methods use it directly, so they must not follow
     * destroy.
     */
    public void destroy() {
        if (adInlinePager != null) {
            adInlinePager.destroy();
        }
        adInlinePager = null;
    }

    /**
     * The ad view id is saved so loadInstance can give the rebuilt view the same id; the enums are
     * stored as their int values.
     */
    public Bundle saveInstance() {

        Bundle saveBundle = new Bundle();

        saveBundle.putInt(INSTANCE_ID, adInlinePager.getId());
        saveBundle.putInt(INSTANCE_STATE, state.getValue());
        saveBundle.putInt(INSTANCE_BANNER_LOAD_STATE, bannerLoadState.getValue());
        saveBundle.putInt(INSTANCE_LAST_SWIPE, lastSwipeDirection.getValue());
        saveBundle.putInt(INSTANCE_MAX_PAGE_CHANGE, maxPageChange);
        saveBundle.putInt(INSTANCE_PAGE_CHANGE_COUNT, pageChangeCount);

        return saveBundle;
    }

    /**
     * A null bundle leaves every field, listener included, unchanged. Visibility is not reapplied
     * here, so updatePagerState runs only when setPager is called next.
     */
    public void loadInstance(Bundle saveBundle, Listener listener) {
        if (saveBundle == null) return;
        this.listener = listener;
        adInlinePager.setId(saveBundle.getInt(INSTANCE_ID));
        state = State.parseType(saveBundle.getInt(INSTANCE_STATE));
        bannerLoadState = BannerLoadState.parseType(saveBundle.getInt(INSTANCE_BANNER_LOAD_STATE));
        lastSwipeDirection = SwipeAnimationController.Direction.parseType(saveBundle.getInt(INSTANCE_LAST_SWIPE));
        maxPageChange = saveBundle.getInt(INSTANCE_MAX_PAGE_CHANGE);
        pageChangeCount = saveBundle.getInt(INSTANCE_PAGE_CHANGE_COUNT);
    }

    /**
     * Null and repeated values are ignored, so the log records only real transitions.
     */
    private void setBannerLoadState(final BannerLoadState bannerLoadState) {
        if (bannerLoadState == null) {
            return;
        }
        if (this.bannerLoadState == bannerLoadState) {
            return;
        }
        this.bannerLoadState = bannerLoadState;
        Log.debugSilent("BannerLoadState:" + this.bannerLoadState.name());
    }


    /**
     * sets current display controller state
     */
    public void setState(State state) {

        // A repeated state returns early, so side effects such as loadAd run only on a change of
        // state.
        if (state == null) return;
        if (this.state == state) return;
        this.state = state;

        switch (state) {
            case ANIMATING:
                pager.setVisibility(View.VISIBLE);
                adInlinePager.setVisibility(View.VISIBLE);
                break;

            case NORMAL:

                // onAdHide and hide run only if at least one page was selected since the last
                // reset.
                if (pageChangeCount != 0) {
                    listener.onAdHide(adInlinePager);
                    adInlinePager.hide();
                }
                // The state must leave READY before loadAd, because loadAd returns at once on
                // READY and the next ad would never be requested.
                setBannerLoadState(BannerLoadState.EMPTY);
                pageChangeCount = 0;
                loadAd();
                break;

            case BANNER:
                // Only BANNER starts video and reports onAdShow; its visibility is set elsewhere.
                adInlinePager.updateParams();
                adInlinePager.startVideo();
                listener.onAdShow(adInlinePager);
                break;
        }

        Log.debugSilent("State:" + this.state.name());
    }

    public void setLastSwipeDirection(SwipeAnimationController.Direction lastSwipeDirection) {
        this.lastSwipeDirection = lastSwipeDirection;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ViewPager getPagerView() {
        return pager;
    }

    public AdInlinePager getAdView() {
        return adInlinePager;
    }

    public State getState() {
        return state;
    }

    public boolean isAdReady() {
        // For example, with READY, NORMAL and maxPageChange 3, two selections give false and a
        // third gives true.
        return (bannerLoadState == BannerLoadState.READY && state == State.NORMAL && pageChangeCount >= maxPageChange);
    }

    public boolean isAdReadyIgnoreChange() {
        return (bannerLoadState == BannerLoadState.READY && state == State.NORMAL);
    }

    public void setPager(ViewPager pager) {
        if (pager == null) {
            throw new IllegalArgumentException("View pager cannot be found. Put used view pager as a child view!");
        }
        // Only the type is enforced; initAdContainer is not called here.
        if (!(pager instanceof PageableAdHandler)) {
            throw new IllegalArgumentException("View pager must implement PageableAdHandler interface to work properly!");
        }

        this.pager = pager;

        if (overridePagerPageChangeListener) {
            // setOnPageChangeListener holds one listener, so any listener set before is replaced.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    pageChangeCount++;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        // Applies the current state's visibility to the new pager at once.
        updatePagerState(pager);
    }

    public void setOverridePagerPageChangeListener(boolean overridePagerPageChangeListener) {
        this.overridePagerPageChangeListener = overridePagerPageChangeListener;
    }

    public void setPageChangeCount(int pageChangeCount) {
        this.pageChangeCount = pageChangeCount;
    }

    public int getMaxPageChange() {
        return maxPageChange;
    }

    public void resetShownPageCount() {
        pageChangeCount = 0;
    }

    public void increaseShownPageCount() {
        pageChangeCount++;
    }

    public void setMaxPageChange(int maxPageChange) {
        // Values below 1 are ignored, so 0 or a negative number keeps the previous limit.
        if (maxPageChange < 1) return;
        this.maxPageChange = maxPageChange;
    }

    public void addKeyword(String keyword) {
        adInlinePager.addKeyword(keyword);
    }

    public void addKeyValue(String key, String value) {
        adInlinePager.addKeyValue(key, value);
    }

    public void addSearchWord(String key, String value) {
        adInlinePager.addSearchWord(key, value);
    }

    /**
     * The int values are what the Bundle stores; parseType turns unknown values into NORMAL.
     */
    public enum State {

        ANIMATING(-1),
        NORMAL(0),
        BANNER(1);
        private int value = 0;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static State parseType(int type) {
            switch (type) {
                case -1:
                    return ANIMATING;

                case 0:
                    return NORMAL;

                case 1:
                    return BANNER;
                default:
                    return NORMAL;
            }
        }
    }


    /**
     * Unknown stored values parse as EMPTY, so a bad bundle leads to a fresh load.
     */
    public enum BannerLoadState {

        LOADING(-1),
        READY(1),
        EMPTY(0);
        private int value = 0;

        BannerLoadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static BannerLoadState parseType(int type) {
            switch (type) {
                case -1:
                    return LOADING;

                case 0:
                    return EMPTY;

                case 1:
                    return READY;
                default:
                    return EMPTY;
            }
        }
    }

    public interface Listener {

        View getView();

        void onPagerTouchEvent(MotionEvent event);

        void onAdTouchEvent(MotionEvent event);

        void onAdClose(SwipeAnimationController.Direction lastSwipeDirection);

        void onLoadSuccess(AdInline adInline);

        void onLoadFail(AdInline adInline, String failError);

        void onAdShow(AdInline adInline);

        void onAdHide(AdInline adInline);

    }
}
