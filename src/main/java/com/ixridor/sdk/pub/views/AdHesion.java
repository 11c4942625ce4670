/*
 * Shows an ad in a container that fills its parent, with an AdInline child pinned to the top or
 * bottom edge according to a position type read from the XML "ad_position" attribute or set later.
 * When hide-on-swipe is on, a vertical drag longer than SWIPE_MIN_DISTANCE slides the ad off its
 * edge by animating a negative margin, and a ShowRunnable posted on the Handler slides it back two
 * seconds after the hide ends. The touch handler, animation listeners and Handler share the
 * hidden, dispatched and destroyed flags, and destroy stops pending reveals. The Ad interface
 * methods pass through to the AdInline.
 */
package com.ixridor.sdk.pub.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.ViewObjectAnimator;
import com.ixridor.sdk.controllers.AdvertisingParameterController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.interfaces.Ad;
import com.ixridor.sdk.interfaces.AdClickListener;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation of ad hesion type.
 */
public class AdHesion extends RelativeLayout implements GestureDetector.OnGestureListener, Ad {

    /**
     * Length in milliseconds of both the hide and the reveal margin animations.
     */
    private static final long ANIMATION_DURATION = 400;
    /**
     * Minimum vertical travel, in MotionEvent coordinates, between the gesture's down event and
     * the current event before a drag counts as a swipe.
     */
    public static final int SWIPE_MIN_DISTANCE = 80;
    /**
     * Wait in milliseconds before the ShowRunnable brings the ad back.
     */
    public static final int ANIMATION_DELAY = 2000;
    private GestureDetector gestureDetector;
    /**
     * Set when a touch event has been re-dispatched to an ancestor, so that the next pass through
     * dispatchTouchEvent skips gesture detection and clears it.
     */
    private boolean dispatched = false;
    private AdInline adInline;
    private int adViewId;

    /**
     * True from the start of a hide until the reveal animation ends or is cancelled; handleScroll
     * uses it to choose between hiding and rescheduling the reveal.
     */
    private boolean hidden;
    private Handler handler;
    private AdformEnum.AdPositionType adPositionType;
    private boolean showCloseButton;
    /**
     * Holds only the latest reveal animation, so destroy can cancel it; hide animations are not
     * kept.
     */
    private ObjectAnimator mAdhesionAnimation;

    private boolean hideOnSwipe;

    /**
     * Once set by destroy, a hide animation that finishes later no longer posts a reveal.
     */
    private boolean destroyed;


    public AdHesion(Context context) {
        super(context);

        // Every constructor goes through init, so the child ad, gesture detector and Handler
        // always exist after construction.
        init(context, null);
    }

    public AdHesion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdHesion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The annotation only informs lint; this four-argument super constructor exists from API level
     * 21 on.
     */
    @TargetApi(21)
    public AdHesion(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        gestureDetector = new GestureDetector(context, this);
        // The no-argument Handler binds to the looper of the constructing thread, so reveals run
        // on that thread.
        handler = new Handler();

        // The generated id is also written to saved state, so the child keeps it across a restore.
        adViewId = Utils.generateViewId();

        HashMap<String, String> attributeHash = AdvertisingParameterController.parseXmlLayoutParameters(attrs);

        // The position type must come out of this before defineLayoutParams runs, because the
        // switch there fails on a null enum.
        adPositionType = AdformEnum.AdPositionType.parseType(attributeHash.get("ad_position"));

        adInline = new AdInline(getContext(), attributeHash);
        adInline.setId(adViewId);
        addView(adInline, defineLayoutParams(adPositionType));

    }


    /**
     * Define layout params of AdInline based on AdPositionType.
     *
     * @param positionType Position type
     * @return Params for AdInline
     */
    static LayoutParams defineLayoutParams(AdformEnum.AdPositionType positionType) {
        // Both dimensions are MATCH_PARENT; only the alignment rules differ between positions, and
        // -1 is RelativeLayout.TRUE for these rules.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        switch (positionType) {
            case TOP:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                break;
            case BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                break;
            // Any type other than TOP, such as BOTTOM, gets bottom alignment.
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        }

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        return layoutParams;
    }

    /**
     * Set ad position type.
     *
     * @param adPositionType Position of hesion ad
     */
    public void setAdPositionType(AdformEnum.AdPositionType adPositionType) {
        // New params start with zero margins, so applying them discards any hide offset currently
        // on the ad.
        this.adPositionType = adPositionType;
        adInline.setLayoutParams(defineLayoutParams(adPositionType));
    }

    /*
    * Overriding layout params to prevent zero width && height in parent view.
    */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The caller's params object is changed in place; a null is passed on untouched.
        if (params != null) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }
        super.setLayoutParams(params);
    }

/* Save instance */

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the child's id is saved; the hidden state and margins are not.
        savedState.adViewId = adViewId;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state not written by this class goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        // The superclass state has to be unwrapped before it is passed up, since it was wrapped in
        // SavedState on save.
        super.onRestoreInstanceState(savedState.getSuperState());//call super class

        //read elements from saved state
        adViewId = savedState.adViewId;
        //restore ad inline id
        adInline.setId(adViewId);
    }

    /**
     * The write order here and the read order in the Parcel constructor must match: superclass
     * fields first, then adViewId.
     */
    private static class SavedState extends BaseSavedState {

        public int adViewId;

        public SavedState(Parcel source) {
            super(source);
            adViewId = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            //write variables to parcel
            super.writeToParcel(dest, flags);
            dest.writeInt(adViewId);
        }


        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }


/* Gestures detection */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With hide-on-swipe off, touches take the normal path and the gesture detector is never
        // fed.
        if(!hideOnSwipe){
            return super.dispatchTouchEvent(ev);
        }

        // This branch catches the event that was just sent to an ancestor if it comes back down to
        // this view, so it is handled by onTouchEvent alone instead of being detected and
        // re-dispatched again.
        if (dispatched) {
            dispatched = false;
            return super.onTouchEvent(ev);
        }
        // Children see the event first; the detector then runs on the same event.
        boolean result = super.dispatchTouchEvent(ev);
        // Because onDown returns true, the detector reports every down event as handled, so each
        // down is also passed to the grandparent, or to the parent if there is no grandparent, and
        // the content behind the ad receives it.
        if (gestureDetector.onTouchEvent(ev)) {
            dispatched = true;

            ViewGroup parent = ((ViewGroup) getParent().getParent());
            if (parent != null) {
                parent.dispatchTouchEvent(ev);
            } else {
                ((ViewGroup) getParent()).dispatchTouchEvent(ev);
            }
            return true;
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes GestureDetector report down events as handled, which is what
        // triggers the re-dispatch in dispatchTouchEvent.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (hideOnSwipe) {
            // Both directions are measured from the original down point, so the test amounts to
            // the absolute vertical travel exceeding 80; a down at y 300 and a current y of 200
            // gives 100 and passes.
            float verticalDistanceDownUp = e1.getY() - e2.getY(); // swipe from down to up
            float verticalDistanceUpDown = e2.getY() - e1.getY(); // swipe from up to down
            if (verticalDistanceDownUp > SWIPE_MIN_DISTANCE || verticalDistanceUpDown > SWIPE_MIN_DISTANCE) {
                // onScroll fires on every move of a drag, so a single swipe can call handleScroll
                // many times.
                handleScroll();
            }
        }
        // Returning false keeps scroll moves from counting as handled, so they never trigger the
        // ancestor re-dispatch.
        return false;
    }

    private void handleScroll() {
        // The hide methods set hidden before they animate, so further scrolls in the same drag
        // land here; each clears pending reveals and posts a new one, putting the reveal two
        // seconds after the last qualifying scroll.
        if (hidden) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new ShowRunnable(), ANIMATION_DELAY);
        } else {
            // Only BOTTOM takes the bottom path; TOP and any other type slide out through the top
            // margin.
            if (adPositionType == AdformEnum.AdPositionType.BOTTOM) {
                hideAdHesionBottom();
            } else {
                hideAdHesionTop();
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Hiding Ad hesion with animation of view margins to postpone layout.
     */
    private void hideAdHesionTop() {
        if (adInline == null) {
            return;
        }
        hidden = true;
        // The margin is the negative measured height, so a 50 pixel tall ad animates its top
        // margin to -50 and moves fully above its top-aligned spot.
        int margin = adInline.getMeasuredHeight();
        margin*=-1;

        // Before measurement the height is zero, so no animation runs and no reveal is posted, yet
        // hidden stays true until a later scroll posts a reveal through handleScroll.
        if (margin != 0) {
            ViewObjectAnimator.animate(adInline)
                    .topMargin(margin)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            adInline.positionController.positionUpdate();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After destroy nothing more is scheduled on the Handler.
                            if (destroyed) {
                                return;
                            }
                            // This is the only place a reveal is first scheduled after a hide;
                            // handleScroll can later replace it.
                            handler.postDelayed(new ShowRunnable(), ANIMATION_DELAY);
                            adInline.positionController.positionUpdateWithDelay();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .get().setDuration(ANIMATION_DURATION).start();
        }
    }

    /**
     * Hiding Ad hesion with animation of view margins to postpone layout.
     */
    private void hideAdHesionBottom() {
        if (adInline == null) {
            return;
        }
        hidden = true;
        // Mirrors hideAdHesionTop, but moves the bottom margin so a bottom-aligned ad slides below
        // its parent's edge.
        int margin = adInline.getMeasuredHeight();
        // handleScroll calls this only for BOTTOM, so this check passes there and the margin is
        // negative.
        if (adPositionType == AdformEnum.AdPositionType.BOTTOM) {
            margin *= -1;
        }

        if (margin != 0) {
            ViewObjectAnimator.animate(adInline)
                    .bottomMargin(margin)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            adInline.positionController.positionUpdate();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (destroyed) {
                                return;
                            }
                            handler.postDelayed(new ShowRunnable(), ANIMATION_DELAY);
                            adInline.positionController.positionUpdateWithDelay();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .get().setDuration(ANIMATION_DURATION).start();
        }


    }

    /**
     * Class that performs showing used animation (revert)
     */
    private class ShowRunnable implements Runnable {
        @Override
        public void run() {
            // Both margins go back to zero, which undoes either kind of hide without knowing which
            // one ran.
            mAdhesionAnimation = ViewObjectAnimator.animate(adInline)
                    .topMargin(0)
                    .bottomMargin(0)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (adInline != null && adInline.positionController != null) {
                                adInline.positionController.positionUpdateWithDelay();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing hidden at the end, or on cancel, lets the next qualifying
                            // swipe hide the ad again.
                            hidden = false;
                            if (adInline != null && adInline.positionController != null) {
                                adInline.positionController.positionUpdateWithDelay();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            hidden = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .get()
                    .setDuration(ANIMATION_DURATION);
            mAdhesionAnimation.start();
        }
    }


    /**
     * From here on the Ad methods forward to the child AdInline; only the close-button setter and
     * hide-on-swipe keep local copies.
     */
    @Override
    public void loadAd() {
        adInline.loadAd();
    }

    @Override
    public void onResume() {
        adInline.onResume();
    }

    @Override
    public void onPause() {
        adInline.onPause();
    }

    @Override
    public void destroy() {
        // The flag is set first so a hide animation still running cannot post a reveal once its
        // end callback fires.
        destroyed = true;
        adInline.destroy();
        if ( mAdhesionAnimation != null ){
            // Cancelling ends a running reveal, whose listener then clears hidden.
            mAdhesionAnimation.cancel();
        }
        // Passing null removes every pending ShowRunnable posted by this view's Handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        adInline.setDebugMode(debugMode);
    }

    @Override
    public void setAdTag(String adTag) {
        adInline.setAdTag(adTag);
    }

    @Override
    public void setListener(AdListener listener) {
        adInline.setListener(listener);
    }

    @Override
    public void setStateListener(AdStateListener stateListener) {
        adInline.setStateListener(stateListener);
    }

    public void setAdClickListener(AdClickListener listener) {
        adInline.setAdClickListener(listener);
    }

    @Override
    public void setMasterTagId(int masterTag) {
        adInline.setMasterTagId(masterTag);
    }

    @Override
    public void setAdSize(AdSize adSize) {
        adInline.setAdSize(adSize);
    }

    public void setPrice(Double price) {
        adInline.setPrice(price);
    }

    public void setCustomData(HashMap<String, String> customData) {
        adInline.setCustomData(customData);
    }

    @Override
    public void setSupportedSizes(AdSize... supportedSizes) {
        adInline.setSupportedSizes(supportedSizes);
    }

    @Override
    public AdSize[] getAdSupportedSizes() {
        return adInline.getAdSupportedSizes();
    }

    @Override
    public void setEnabledAdditionalDimensions(boolean enabledAdditionalDimensions) {
        adInline.setEnabledAdditionalDimensions(enabledAdditionalDimensions);
    }

    @Override
    public boolean isEnabledAdditionalDimensions() {
        return adInline.isEnabledAdditionalDimensions();
    }

    /**
     * @deprecated has no effect.
     */
    @Deprecated
    public void setBannerType(AdformEnum.BannerType bannerType) {
        //do nothing
    }

    @Override
    public void setFallbackMasterTagId(int fallbackMasterTagId) {
        adInline.setFallbackMasterTagId(fallbackMasterTagId);
    }

    @Override
    public int getFallbackMasterTagId() {
        return adInline.getFallbackMasterTagId();
    }

    @Override
    public void setBannerAnimationType(AdformEnum.AnimationType bannerAnimationType) {
        adInline.setBannerAnimationType(bannerAnimationType);
    }

    @Override
    public void setModalPresentationStyle(AdformEnum.AnimationType modalPresentationStyle) {
        adInline.setModalPresentationStyle(modalPresentationStyle);
    }

    @Override
    public void setDimOverlayEnabled(boolean dimOverlayEnabled) {
        adInline.setDimOverlayEnabled(dimOverlayEnabled);
    }

    @Override
    public boolean isDimOverlayEnabled() {
        return adInline.isDimOverlayEnabled();
    }

    @Override
    public void setKeywords(ArrayList<String> keywords) {
        adInline.setKeywords(keywords);
    }

    @Override
    public void setKeyValues(HashMap<String, String> keyValues) {
        adInline.setKeyValues(keyValues);
    }

    @Override
    public void clearKeyValues() {
        adInline.clearKeyValues();
    }

    @Override
    public void clearKeywords() {
        adInline.clearKeywords();
    }

    @Override
    public void addSearchWord(String key, String value) {
        adInline.addSearchWord(key, value);
    }

    @Override
    public void clearSearchWords() {
        adInline.clearSearchWords();
    }

    @Override
    public void setVideoCloseOnComplete(boolean videoCloseOnComplete) {
        adInline.setVideoCloseOnComplete(videoCloseOnComplete);
    }

    @Override
    public void setVideoMuteOnInit(boolean videoMuteOnInit) {
        adInline.setVideoMuteOnInit(videoMuteOnInit);
    }

    @Override
    public void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior) {
        adInline.setVideoCloseButtonShowBehavior(closeButtonShowBehavior);
    }

    @Override
    public void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType) {
        adInline.setVideoPlayerSkinType(videoPlayerSkinType);
    }

    @Override
    public boolean isCloseOnComplete() {
        return adInline.isCloseOnComplete();
    }

    @Override
    public boolean isMuteOnInit() {
        return adInline.isMuteOnInit();
    }

    @Override
    public VideoSettings.CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return adInline.getCloseButtonShowBehavior();
    }

    @Override
    public AdformEnum.VideoPlayerSkinType getVideoPlayerSkinType() {
        return adInline.getVideoPlayerSkinType();
    }

    /**
     * Set which keywords should be sent with ad request.
     *
     * @param keyword Keyword
     */
    public void addKeyword(String keyword){
        adInline.addKeyword(keyword);
    }


    @Override
    public void addKeyValue(String key, String value){
        adInline.addKeyValue(key, value);
    }

    /**
     * Show close button.
     *
     * @param showCloseButton Show close button
     */
    public void setShowCloseButton(boolean showCloseButton) {
        // The local copy is what isShowCloseButton returns; it is not read back from the AdInline.
        this.showCloseButton = showCloseButton;
        adInline.setShowCloseButton(showCloseButton);
    }

    /**
     * Check for state
     *
     * @return Show / Hide close custom button
     */
    public boolean isShowCloseButton() {
        return showCloseButton;
    }


    /**
     * Set hidden on swipe.
     *
     * @param hideOnSwipe Hide on swipe
     */
    public void setHideOnSwipe(boolean hideOnSwipe) {
        // Read on each touch by dispatchTouchEvent and onScroll, so a change takes effect with the
        // next event; turning it off does not bring back an ad that is already hidden, since a
        // pending reveal still runs.
        this.hideOnSwipe = hideOnSwipe;
    }


    /**
     * Returns the local flag only; it does not say whether the ad is currently hidden.
     */
    public boolean isHideOnSwipe() {
        return hideOnSwipe;
    }
}
