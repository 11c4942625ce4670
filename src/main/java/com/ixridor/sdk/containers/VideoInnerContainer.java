/*
 * Hosts a video player inside a container view. It builds a surface controller, an overlay with
 * play/pause, seek, mute, skip and fullscreen controls, and a close button, and it adds VAST
 * tracking helpers only for the AD_PLAYER type. showContent (a VAST document) or showVideo (a
 * single URL) fills a media queue. initPlayer then takes the next queued player, wires the surface
 * and player listeners to it, and calcSurface fits the surface to the video. Player state changes
 * drive the overlay, the content listener and tracking. A finished item starts the next queued one
 * until the queue is empty, and then completion is reported once.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.controllers.AbsOverlayController.ViewShowRule;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.MediaPlayerController.MPState;
import com.ixridor.sdk.controllers.MediaQueueController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.VASTConfigController;
import com.ixridor.sdk.controllers.VASTTrackingEventHelper;
import com.ixridor.sdk.controllers.VASTTrackingProgressEventHelper;
import com.ixridor.sdk.controllers.VideoOverlayController;
import com.ixridor.sdk.controllers.VideoOverlayStateController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdformEnum.VideoPlayerSkinType;
import com.ixridor.sdk.network.entities.AdformEnum.VideoPlayerType;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

import java.util.EnumSet;

/**
 * The surface controller and close controller are both constructed with this instance, so they
 * call back into the overridden surface-state and close-click methods below.
 */
public class VideoInnerContainer extends BaseInnerContainer implements SurfaceController.OptionalCallbackEvents, SurfaceController.MandatoryViewEvents, CloseController.Listener {

    /**
     * Passed as the flag argument to the Log.debugError calls on lifecycle, surface and state
     * messages.
     */
    public static final boolean DEBUG = false;

    /**
     * Used here only in log messages; the constructor decides VAST tracking from the same
     * videoType value.
     */
    private final VideoPlayerType type;

    /**
     * Receives load, playback and close events; it may be null, and every use checks it first.
     */
    InnerListener mContentListener;
    /**
     * Supplies the maximum size that calcSurface uses in fullscreen; calcSurface returns early
     * while it is null.
     */
    InnerParamListener mCallListener;

    final SurfaceController mBackgroundController;
    final MediaQueueController mMPQue;
    /**
     * Both tracking helpers are null unless the player type is AD_PLAYER, so callers check them
     * before use.
     */
    final VASTTrackingEventHelper mVastListener;
    final VASTTrackingProgressEventHelper mVastProgressListener;
    final VideoOverlayController mMediaController;
    final VideoOverlayStateController mMediaControllerState;
    final CloseController mCloseController;

    /**
     * Must be set through setFullscreenController before calcSurface, onCloseClick or
     * toggleFullscreen run, because they dereference it without a null check.
     */
    FullscreenController mFullscreenController;
    /**
     * Created by showContent or showVideo; until then the tracking and click paths return early.
     */
    VASTConfigController mAdController;

    /**
     * The constructor gives this default settings; setVideoSettings, showContent and showVideo
     * replace it.
     */
    VideoSettings mSettings;

    /**
     * The current player. It is null before the first initPlayer, after destroy, and after
     * initPlayer finds the queue empty.
     */
    MediaPlayerController mMPController;

    /**
     * X position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a horizontal
     * swipe.
     */
    private float touchDownX = 0;

    private PlayTimeListener playTimeListener;

    /**
     * Creates the video container with the given listeners, overlay skin and player type
     */
    public VideoInnerContainer(Context context,
                               InnerListener listener,
                               InnerParamListener callListener,
                               VideoPlayerSkinType type,
                               VideoPlayerType videoType,
                               boolean isFullScreenButtonVisible) {
        super(context);
        mCallListener = callListener;
        mContentListener = listener;

        setBackgroundColor(Color.BLACK);

        this.type = videoType;
        // The DEFAULT skin takes the video_container_size dimension and any other skin takes
        // min_video_container_size; the value is handed to the surface controller.
        final float height = getContext().getResources().getDimension(
                type == VideoPlayerSkinType.DEFAULT
                        ? R.dimen.video_container_size
                        : R.dimen.min_video_container_size
        );
        mBackgroundController = new SurfaceController(this, height, videoType);

        mBackgroundController.setOptionalCallbackEvents(this);

        mSettings = new VideoSettings();

        mMPQue = new MediaQueueController();

        // only the ad player uses VAST tracking
        if (videoType == VideoPlayerType.AD_PLAYER) {
            // eventListener and eventProgressListener are field initializers declared further
            // down, but Java runs all field initializers after super() and before this body, so
            // they are already set here. The same holds for controllerListener and mUpdater.
            mVastListener = new VASTTrackingEventHelper(eventListener);
            mVastProgressListener = new VASTTrackingProgressEventHelper(eventProgressListener);
        } else {
            mVastListener = null;
            mVastProgressListener = null;
        }

        mMediaController = new VideoOverlayController(getContext(), this, controllerListener, type, videoType);
        mMediaController.setLock(false);

        // ACTION_DOWN only records x and returns without forwarding to the overlay. On ACTION_UP,
        // horizontal travel under 25 px counts as a tap and opens the click-through: down at 100
        // and up at 120 gives 20, a tap, while up at 140 gives 40 and no click. Returning true
        // keeps the rest of the gesture coming to this view.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    touchDownX = motionEvent.getX();
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    final float touchUpX = motionEvent.getX();
                    if (Math.abs(touchUpX - touchDownX) < 25) {
                        clickOnVideo();
                    }
                }
                mMediaController.touchEventHandling(motionEvent);
                return true;
            }
        });

        mMediaControllerState = new VideoOverlayStateController(mUpdater);
        // The overlay starts in NO_VIDEO until content is loaded or a player is initialised.
        mMediaControllerState.handle(mSettings, VideoOverlayStateController.State.NO_VIDEO);
        mMediaControllerState.setShowFullScreenButton(isFullScreenButtonVisible);

        mCloseController = new CloseController(this);

        addView(mCloseController.getCloseView(), mCloseController.getStandardLayoutParams());

        // The close button starts enabled; later overlay states switch it through
        // mUpdater.onCloseUpdate.
        mCloseController.setEnabled(true);
    }

    @Override
    protected void initView() {
    }

    /**
     * Resizes the surface so the video keeps its proportions within the fullscreen maximum or the
     * banner size. It silently does nothing while settings, the param listener or the player is
     * missing. It runs after settings changes, surface-state changes, resume, the start of
     * playing, video size updates, a fullscreen toggle and player init.
     */
    void calcSurface() {
        if (mSettings == null) {
            return;
        }

        if (mCallListener == null) {
            return;
        }

        if (mMPController == null) {
            return;
        }

        // In fullscreen the bound is the param listener's maximum size; otherwise it is the banner
        // size from the settings.
        final Dimen size = mFullscreenController.isFullscreen()
                ? mCallListener.getMaxSize()
                : mSettings.getBannerSize();
        final Dimen surfaceSize = calcSurfaceSize(
                size, new Dimen(
                        mMPController.getWidth(), mMPController.getHeight()
                ));

        // calcSurfaceSize returns null when either size is null, and then the surface keeps its
        // current size.
        if (surfaceSize != null) {
            mBackgroundController.updateSize(surfaceSize.width, surfaceSize.height);
        }
    }

    public void setVideoSettings(VideoSettings settings) {
        mSettings = settings;
        calcSurface();
    }

    public void setPlayTimeListener(PlayTimeListener playTimeListener) {
        this.playTimeListener = playTimeListener;
    }

    /**
     * Fits the video into the given max size (max screen size) while keeping the video proportion.
     *
     * @param max Maximum size we should fill
     * @param video Current video size metrics
     * @return Optimal picture dimensions (have the same proportion as video)
     */
    Dimen calcSurfaceSize(Dimen max, Dimen video) {
        if (max == null) {
            return null;
        } else if (video == null) {
            return null;
        }

        // A zero video height makes videoAspectRatio infinite or NaN; this yields a zero height or a zero width
        // rather than an exception.
        float videoAspectRatio = video.width / (float) video.height;
        // With a zero max height, maxAspectRatio is infinite or NaN, so the comparison below is
        // false and the else branch returns a zero width and height.
        float maxAspectRatio = max.width / (float) max.height;

        // Wider than the box fills the width: a 1920x1080 video (videoAspectRatio 1.78) in 1000x1000 gives
        // 1000x562. Otherwise it fills the height: a 720x1280 video (videoAspectRatio 0.5625) in 1000x500 gives
        // 281x500. The int casts truncate.
        if (videoAspectRatio > maxAspectRatio) {
            return new Dimen(max.width, (int) (max.width / videoAspectRatio));
        } else {
            return new Dimen((int) (videoAspectRatio * max.height), max.height);
        }
    }

    /**
     * Fires click tracking for the current media URL when the ad controller has a tracking
     * controller, then opens the media object's click-through address in a browser intent.
     */
    void clickOnVideo() {

        if (mMPController == null) {
            return;
        }
        if (mMPController.getMediaObject() == null) {
            return;
        }

        if (mAdController != null && mAdController.getTrackingController() != null) {
            mAdController.getTrackingController().fireClickEvents(mMPController.getMediaObject().getUrl());
        }

        String url = mMPController.getMediaObject().getClickThrough();

        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(browserIntent);

        } catch (Exception e) {
            Log.debugError("Error opening link: " + url);
        }
    }

    /**
     * Advances to the next queued item. It destroys the current player first, so calling it while
     * playing skips the rest of the current item.
     */
    public void initPlayer() {

        if (mMPController != null) {
            mMPController.destroy();
        }

        // next() returns null once the queue is exhausted, and that leads to the completion branch
        // below.
        mMPController = mMPQue.next();

        if (mMPController != null) {
            mMPController.setSurfaceListener(listener);
            mMPController.setListener(mPlayerListener);

            // The skip flag and the skip offset come from the new media object; the offset goes to
            // both the state controller and the overlay, and only when a linear element exists.
            mMediaControllerState.setSkip(mMPController.getMediaObject().isSkipEnabled());

            if (mMPController.getMediaObject().getLinear() != null) {
                mMediaControllerState.setSkipSeconds(mMPController.getMediaObject().getLinear().getSkipOffsetSeconds());
            }

            // The overlay shows PAUSED until play() switches it to PLAYING.
            mMediaControllerState.handle(mSettings, VideoOverlayStateController.State.PAUSED);

            if (mSettings.isMuteOnInit()) {
                mMPController.toggleOff();
            }

            if (mMPController.getMediaObject().getLinear() != null) {
                mMediaController.setSkipOffsetSeconds(mMPController.getMediaObject().getLinear().getSkipOffsetSeconds());
            }

            mMediaController.show();

            // Tracking is reset and re-registered for each item, so quartile progress starts over
            // for the new media.
            registerTrackingEvents();

            calcSurface();

        } else {
            mMediaControllerState.handle(this.mSettings, VideoOverlayStateController.State.PLAYBACK_COMPLETE);
            // Completion is reported only once per container, because nothing here clears
            // playbackCompleted. The settings decide whether the listener should close the
            // container.
            if (mContentListener != null && !playbackCompleted) {
                playbackCompleted = true;
                mContentListener.onPlaybackComplete(mSettings.isCloseOnComplete());
            }
        }
    }

    /**
     * Set on the first completion report; it stops later empty-queue calls from repeating
     * onPlaybackComplete.
     */
    private boolean playbackCompleted;

    public void play() {

        Log.debugWarning("play()" + type.toString());

        if (mMPController != null) {
            mMediaControllerState.handle(mSettings, VideoOverlayStateController.State.PLAYING);
            // The state is read before play() changes it. onPlaybackStart fires only when the
            // player was PREPARING or PREPARED, so resuming from PAUSED does not report a second
            // start.
            final MPState state = mMPController.getState();
            mMPController.play();

            if (state == MPState.PREPARING || state == MPState.PREPARED) {
                if (mContentListener != null) {
                    mContentListener.onPlaybackStart();
                }
            }
        }
    }

    /**
     * This only pauses the player; PAUSE tracking is sent from the overlay's play/pause path, and
     * the overlay follows the resulting state change.
     */
    public void pause() {
        if (mMPController != null) {
            mMPController.pause();
        }
    }

    @Nullable
    public MediaPlayerController getMediaPlayerController() {
        return mMPController;
    }

    /**
     * Simply used to set events and progress offsets to corresponding tracking classes
     */
    void registerTrackingEvents() {

        if (mVastListener == null) {
            return;
        }

        if (mVastProgressListener == null) {
            return;
        }

        // Both helpers are reset before the early returns, so offsets from the previous item never
        // carry over even when no tracking is registered.
        mVastListener.reset();
        mVastProgressListener.reset();

        if (mAdController == null) {
            return;
        }

        if (mAdController.getTrackingController() == null) {
            return;
        }

        if (mMPController == null) {
            return;
        }

        if (mMPController.getMediaObject() == null) {
            return;
        }

        // Progress offsets come from the tracking controller's events for the current media URL;
        // VASTTrackingProgressEventHelper.handle later matches them against timer updates.
        mVastProgressListener.registerProgressEvents(
                mAdController.getTrackingController().getTrackingEvents(),
                mMPController.getMediaObject().getUrl()
        );
    }

    @Override
    public void onSurfaceStateChange(SurfaceState state) {
        Log.debugError(DEBUG, state.toString() + " " + type.toString());
        if (mMPController != null) {
            // The player is told first, so it can bind to or release the surface before the
            // surface is refitted.
            mMPController.onSurfaceStateChange(state);
        }
        calcSurface();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debugError(DEBUG, "onResume");
        mBackgroundController.onResume();
        calcSurface();
    }

    @Override
    public void onPause() {
        Log.debugError(DEBUG, "onPause");
        super.onPause();
        mBackgroundController.onPause();
    }

    @Override
    public void destroy() {
        if (mMPController != null) {
            // Unbound first: destroy() reports PLAYBACK_COMPLETE, whose handling would send
            // complete tracking and start the next queued item.
            mMPController.setListener(null);
            mMPController.destroy();
            // Clearing the field turns the later player-dependent calls into no-ops.
            mMPController = null;
        }
        super.destroy();
    }

    /**
     * Loads a VAST document. It picks media items for the current screen size, reports onLoadFail
     * when none is valid, and otherwise prepares the queue and reports onLoadComplete. Playback
     * starts later, in onShowAnimationEnd or startPlaying.
     */
    public void showContent(VideoSettings settings, VASTRoot root) {
        if (mContentListener == null) {
            // a listener is a must
            return;
        }

        if (settings == null) {
            return;
        }

        mSettings = settings;

        // The overlay shows PREPARING while the VAST items are picked.
        mMediaControllerState.handle(mSettings, VideoOverlayStateController.State.PREPARING);

        mAdController = new VASTConfigController(getContext(), Utils.pullScreenSize(getContext()), root);
        mAdController.pickItems();

        if (!mAdController.isMediaObjectValid()) {
            mContentListener.onLoadFail(this, "Failed to find a valid media object to load!");
            return;
        }

        mMPQue.createQue(mAdController.getMediaObjects());
        mMPQue.prepareQue();

        mContentListener.onLoadComplete(this);
    }

    /**
     * Loads a single video URL through the URL-based config controller. Unlike showContent, it
     * sets no overlay state and runs no media-validity check before queuing.
     */
    public void showVideo(VideoSettings videoSettings, String videoUrl) {
        if (mContentListener == null) {
            // a listener is a must
            return;
        }

        if (videoSettings == null) {
            return;
        }

        this.mSettings = videoSettings;

        mAdController = new VASTConfigController(getContext(), videoUrl);

        mMPQue.createQue(mAdController.getMediaObjects());
        mMPQue.prepareQue();

        mContentListener.onLoadComplete(this);
    }

    @Override
    public void updateParams(int... propertyIndexesToUpdate) {
        if (mContentListener != null) {
            mContentListener.onReady(this);
        }
    }

    @Override
    public void onRetain() {
        super.onRetain();
    }

    @Override
    public void onShowAnimationStart() {
        super.onShowAnimationStart();
    }

    @Override
    public void onShowAnimationEnd() {
        super.onShowAnimationEnd();

        // The surface is re-attached because onHideAnimationStart destroys it.
        attachSurface();

        // A player is created only when none exists, so showing again resumes the current item
        // instead of advancing the queue.
        if (mMPController == null) {
            initPlayer();
        }

        play();
    }

    @Override
    public void onHideAnimationStart() {
        super.onHideAnimationStart();
        Log.debugError(DEBUG, "video onHideAnimationStart destroy");
        // Tears the surface down on hide; attachSurface re-attaches it on the next show or play.
        mBackgroundController.destroy();
    }

    public void attachSurface() {
        Log.debugError(DEBUG, "attachSurface");
        mBackgroundController.reAttach();
    }

    /**
     * Always calls initPlayer, which destroys any current player and moves to the next queued
     * item, unlike onShowAnimationEnd.
     */
    public void startPlaying() {
        attachSurface();
        initPlayer();
        play();
    }

    public void setFullscreenController(FullscreenController mFullscreenController) {
        this.mFullscreenController = mFullscreenController;
    }

    public void setParamListener(InnerParamListener mCallListener) {
        this.mCallListener = mCallListener;
    }

    public void setInnerListener(InnerListener mContentListener) {
        this.mContentListener = mContentListener;
    }

    @Override
    public void onCloseClick() {
        if (mVastListener != null) {
            mVastListener.sendEvent(VASTTrackingEventHelper.Event.CLOSE);
            mVastListener.sendEvent(VASTTrackingEventHelper.Event.CLOSELINEAR);
        }
        if (mFullscreenController.isFullscreen()) {
            mFullscreenController.toggle();
        }
        if (mContentListener != null) {
            mContentListener.onCloseClick(this);
        }
    }

    /**
     * Gives the player access to the surface on demand through the background controller; the
     * holder is null while no surface view exists.
     */
    final MediaPlayerController.SurfaceListener listener = new MediaPlayerController.SurfaceListener() {

        @Override
        public SurfaceState getSurfaceState() {
            return mBackgroundController.getMediaSurfaceState();
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return mBackgroundController.getSurfaceView() != null
                    ? mBackgroundController.getSurfaceView().getHolder()
                    : null;
        }

        @Override
        public SurfaceView getSurfaceView() {
            return mBackgroundController.getSurfaceView();
        }
    };

    final VideoOverlayStateController.Updater mUpdater = new VideoOverlayStateController.Updater() {
        @Override
        public void onCloseUpdate(boolean enabled) {
            if (mCloseController != null) {
                mCloseController.setEnabled(enabled);
                mCloseController.setVisible(enabled);
            }
        }

        @Override
        public void onRuleUpdate(@NonNull EnumSet<ViewShowRule> rules,
                                 long offsetSeconds) {
            mMediaController.setShowRules(rules, offsetSeconds);
        }
    };

    /**
     * Turns the first-quartile, midpoint and third-quartile percent events into the named VAST
     * events and forwards every other event as a formed progress event. It exists only for
     * AD_PLAYER, so mVastListener is set here.
     */
    final VASTTrackingProgressEventHelper.EventListener eventProgressListener = new VASTTrackingProgressEventHelper.EventListener() {
        @Override
        public void onEventSend(VASTTrackingProgressEventHelper.Event event) {
            if (event.getType() == VASTTrackingProgressEventHelper.EventType.PERCENT) {
                if (event.getVariable() == VASTTrackingProgressEventHelper.FIRST_QUARTILE) { // 1/4
                    mVastListener.sendEvent(VASTTrackingEventHelper.Event.FIRST_QUARTILE);
                } else if (event.getVariable() == VASTTrackingProgressEventHelper.MIDPOINT) { // 1/2 (middle)
                    mVastListener.sendEvent(VASTTrackingEventHelper.Event.MIDPOINT);
                } else if (event.getVariable() == VASTTrackingProgressEventHelper.THIRD_QUARTILE) { // 3/4
                    mVastListener.sendEvent(VASTTrackingEventHelper.Event.THIRD_QUARTILE);
                } else {
                    mVastListener.sendProgressEvent(event);
                }
            } else {
                mVastListener.sendProgressEvent(event);
            }
        }
    };

    /**
     * Fires tracking for the current media URL only when the ad controller, its tracking
     * controller and a player all exist.
     */
    final VASTTrackingEventHelper.EventListener eventListener = new VASTTrackingEventHelper.EventListener() {

        @Override
        public void onEventSend(VASTTrackingEventHelper.Event event) {

            if (mAdController == null) {
                return;
            }

            if (mAdController.getTrackingController() == null) {
                return;
            }

            if (mMPController == null) {
                return;
            }

            // The START event also fires the impressions, before the start tracking itself.
            if (event == VASTTrackingEventHelper.Event.START) {
                // send impression event when movie starts
                mAdController.getTrackingController().fireImpressions();
            }

            mAdController.getTrackingController().fireTrackingEvents(mMPController.getMediaObject().getUrl(), event.toString());
        }

        @Override
        public void onProgressEventSend(String formedProgressEvent) {

            if (mAdController == null) {
                return;
            }

            if (mAdController.getTrackingController() == null) {
                return;
            }

            if (mMPController == null) {
                return;
            }

            mAdController.getTrackingController().fireTrackingEvents(mMPController.getMediaObject().getUrl(), formedProgressEvent);
        }
    };

    /**
     * The event is chosen from the state before the toggle: EXIT_FULLSCREEN when already
     * fullscreen, otherwise FULLSCREEN. After the toggle the overlay is updated and shown, and the
     * surface is refitted to the new bound.
     */
    public void toggleFullscreen() {
        if (mVastListener != null) {
            mVastListener.sendEvent(mFullscreenController.isFullscreen()
                    ? VASTTrackingEventHelper.Event.EXIT_FULLSCREEN
                    : VASTTrackingEventHelper.Event.FULLSCREEN);
        }
        mFullscreenController.toggle();
        mMediaController.updateFullscreen(mFullscreenController.isFullscreen());
        mMediaController.show();
        calcSurface();
    }

    final VideoOverlayController.Listener controllerListener = new VideoOverlayController.Listener() {
        @Override
        public void onFullscreen() {
            toggleFullscreen();
        }

        @Override
        public void onPlayPauseToggle() {

            // With no player, or a frozen one, the queue is reset and played from the first item.
            if (mMPController == null || mMPController.isFreezed()) {

                // This makes the next IDLE, PREPARING, PREPARED or ERROR state skip onPrepared, so
                // a restart does not report preparation again.
                wasPrepared = true;

                attachSurface();

                // user clicked on video (start playing)
                mMPQue.reset();

                initPlayer();

                play();

            } else { // we know that video was already in the play or pause mode

                // PLAYING pauses and sends PAUSE. PAUSED, PREPARED and PREPARING play and send
                // RESUME. Any other state does nothing.
                if (mMPController.getState() == MPState.PLAYING) { // we wan't to pause the video
                    mMPController.pause();
                    if (mVastListener != null) {
                        mVastListener.sendEvent(VASTTrackingEventHelper.Event.PAUSE);
                    }
                } else if (mMPController.getState() == MPState.PAUSED) { // let's play video again
                    play();
                    if (mVastListener != null) {
                        mVastListener.sendEvent(VASTTrackingEventHelper.Event.RESUME);
                    }
                } else if (mMPController.getState() == MPState.PREPARED) {
                    play();
                    if (mVastListener != null) {
                        mVastListener.sendEvent(VASTTrackingEventHelper.Event.RESUME);
                    }
                } else if (mMPController.getState() == MPState.PREPARING) {
                    play();
                    if (mVastListener != null) {
                        mVastListener.sendEvent(VASTTrackingEventHelper.Event.RESUME);
                    }
                }
            }
        }

        @Override
        public void onSeekbarChange(int progress) {
            if (mMPController != null) {
                mMPController.changeProgress(progress);
            }
        }

        @Override
        public void onAudioToggle() {
            if (mMPController == null) {
                return;
            }

            mMPController.toggleAudio();

            if (mVastListener != null) {
                mVastListener.sendEvent(mMPController.isAudio()
                        ? VASTTrackingEventHelper.Event.UNMUTE
                        : VASTTrackingEventHelper.Event.MUTE);
            }
            mMediaController.show();
        }

        @Override
        public void onSkipPress() {
            if (mMPController == null) {
                return;
            }
            if (mVastListener != null) {
                mVastListener.sendEvent(VASTTrackingEventHelper.Event.SKIP);
            }

            initPlayer();
            play();
        }
    };

    /**
     * Set only by the play/pause restart path, and cleared by the first non-playing state that
     * follows.
     */
    private boolean wasPrepared = false;

    final MediaPlayerController.Listener mPlayerListener = new MediaPlayerController.Listener() {
        @Override
        public void onStateChange(MPState state) {
            // The overlay follows every state before the cases below run.
            mMediaController.updateState(state);

            Log.debugError(DEBUG, "State: " + state + " " + type.toString());

            switch (state) {
                case IDLE:
                case PREPARING:
                case PREPARED:
                case ERROR:
                    if (mContentListener != null) {
                        if (!wasPrepared) {
                            mContentListener.onPrepared();
                        }
                    }
                    // Cleared on every non-playing state, so the suppression covers only one state
                    // change.
                    wasPrepared = false;
                    break;
                case PLAYING:
                    if (mContentListener != null) {
                        mContentListener.onPlaying();
                    }
                    calcSurface();

                    if (mVastListener != null) {
                        // START also fires the impressions through eventListener.
                        mVastListener.sendEvent(VASTTrackingEventHelper.Event.START);
                    }

                    break;
                case PLAYBACK_COMPLETE:
                    if (mVastListener != null) {
                        // COMPLETE is tracked for the finished item before initPlayer moves to the
                        // next one and play() starts it.
                        mVastListener.sendEvent(VASTTrackingEventHelper.Event.COMPLETE);
                    }
                    initPlayer();
                    play();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimerUpdate(final long currentTimer, final long lengthTimer) {

            // Tracking and the play-time listener run on the caller's thread. The overlay time
            // update is posted to the view's thread and skipped if the container was destroyed in
            // between.
            if (mVastProgressListener != null) {
                mVastProgressListener.handle(currentTimer, lengthTimer);
            }

            if (playTimeListener != null) {
                playTimeListener.onPlayTimeUpdated(currentTimer, lengthTimer);
            }

            post(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    mMediaController.updateTime(currentTimer, lengthTimer);
                }
            });
        }

        @Override
        public void onAudioUpdate(final boolean isAudio) {
            // Posted so that the overlay is changed on the view's thread.
            post(new Runnable() {
                @Override
                public void run() {
                    mMediaController.updateAudio(isAudio);
                }
            });
        }

        @Override
        public void onVideoSizeUpdate(int width, int height) {
            calcSurface();
        }
    };

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the superclass state is wrapped; uniqueId is never set here, so a 0 tag is written.
        final Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A foreign Parcelable goes straight to the superclass; only SavedState is unwrapped.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    public interface PlayTimeListener {
        void onPlayTimeUpdated(long currentTimer, long lengthTimer);
    }

    public interface InnerListener {

        void onLoadComplete(BaseInnerContainer container);

        void onLoadFail(BaseInnerContainer container, String error);

        void onReady(BaseInnerContainer container);

        void onPlaybackStart();

        void onPlaybackComplete(boolean closeOnComplete);

        void onPrepared();

        void onPlaying();

        void onCloseClick(BaseInnerContainer container);
    }

    /**
     * Holds an optional uniqueId after the superclass state. The write and read sides must keep
     * the same order: an int tag of 1 followed by the string, or 0 alone.
     */
    private static class SavedState extends BaseSavedState {
        public String uniqueId;

        public SavedState(Parcel source) {
            super(source);
            // Tag 0 leaves uniqueId null, which matches what writeToParcel writes for a null
            // value.
            int tag = source.readInt();
            if (tag == 1) { // uniqueId != null
                uniqueId = source.readString();
            }
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            if (uniqueId != null) {
                dest.writeInt(1);
                dest.writeString(uniqueId);
            } else {
                dest.writeInt(0);
            }
        }

        /**
         * Android's Parcelable contract uses this static CREATOR to rebuild the state through the
         * Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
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
}
