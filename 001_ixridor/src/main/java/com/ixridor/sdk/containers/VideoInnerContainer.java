/*
 * Plays a queue of VAST video ads inside a view, with an overlay, a close button and ad tracking.
 * showContent builds a VASTConfigController from the VAST root, checks that it found a valid media
 * object and fills the MediaQueueController. Playback starts only when the show animation ends:
 * playNext takes each MediaPlayerController from the queue and binds it to the surface and to
 * mpListener. Player callbacks then update the overlay, send tracking through the two helpers and
 * move to the next item on completion. The surface is sized to fit the video's aspect ratio inside
 * the banner size, or inside the maximum size when fullscreen. setFullscreenController must be
 * called before a player exists, because calcSurface and onCloseClick use fullscreenController
 * without a null check.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.controllers.AbsOverlayController;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.MediaQueueController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.VASTConfigController;
import com.ixridor.sdk.controllers.VASTTrackingEventHelper;
import com.ixridor.sdk.controllers.VASTTrackingProgressEventHelper;
import com.ixridor.sdk.controllers.VideoOverlayController;
import com.ixridor.sdk.controllers.VideoOverlayStateController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

import java.util.EnumSet;

public class VideoInnerContainer extends BaseInnerContainer implements
        SurfaceController.OptionalCallbackEvents,
        SurfaceController.MandatoryViewEvents,
        CloseController.Listener {

    /**
     * Turns on the debug logging in onSurfaceStateChange and in mpListener.onStateChange.
     */
    public static final boolean DEBUG = true;
    InnerParamListener paramListener;
    InnerListener innerListener;

    /**
     * The final fields are assigned once in the constructor, but the anonymous listener fields
     * below are built first. Java runs every instance field initializer before the constructor
     * body, so trackingEventListener, progressEventListener, overlayListener and
     * overlayStateUpdater are already non-null when they are passed in here.
     */
    final MediaQueueController queueController;
    final VideoOverlayStateController overlayStateController;
    final VideoOverlayController overlayController;
    final VASTTrackingEventHelper trackingEventHelper;
    final VASTTrackingProgressEventHelper progressEventHelper;
    final CloseController closeController;
    final SurfaceController surfaceController;

    /**
     * These fields are replaced at run time. mediaPlayerController is null before the first
     * playNext, after the queue runs out and after destroy, so every handler that uses it checks
     * for null.
     */
    FullscreenController fullscreenController;
    VASTConfigController adController;
    MediaPlayerController mediaPlayerController;
    VideoSettings videoSettings;

    public VideoInnerContainer(Context context,
            InnerListener _innerListener,
            InnerParamListener _paramListener,
            AdformEnum.VideoPlayerSkinType skinType) {
        super(context);
        paramListener = _paramListener;
        innerListener = _innerListener;

        setBackgroundColor(Color.GRAY);

        // The skin type picks which dimension resource sets the surface controller's margin, the
        // standard one for DEFAULT and the smaller one for any other skin.
        float videoControllerMargin = getContext().getResources()
                .getDimension(
                        skinType == AdformEnum.VideoPlayerSkinType.DEFAULT
                                ? R.dimen.video_container_size
                                : R.dimen.min_video_container_size
                );

        surfaceController = new SurfaceController(this, videoControllerMargin);

        // SurfaceController callback setup
        surfaceController.setOptionalCallbackEvents(VideoInnerContainer.this);

        // VideoDataSettings
        videoSettings = new VideoSettings();

        queueController = new MediaQueueController();
        trackingEventHelper = new VASTTrackingEventHelper(trackingEventListener);
        progressEventHelper = new VASTTrackingProgressEventHelper(progressEventListener);

        // VideoOverlay
        overlayController = new VideoOverlayController(getContext(), this, overlayListener,
                skinType);

        overlayController.setLock(false);
        // Every touch is consumed by returning true. A finger lift counts as a click on the video,
        // and each event is then also passed to the overlay so it can show or hide its controls.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickOnVideo();
                }
                overlayController.touchEventHandling(event);
                return true;
            }
        });

        overlayStateController = new VideoOverlayStateController(overlayStateUpdater);
        // The initial NO_VIDEO state reaches the close button and the overlay's show rules through
        // overlayStateUpdater.
        overlayStateController.handle(videoSettings, VideoOverlayStateController.State.NO_VIDEO);

        // Handle close controller
        closeController = new CloseController(this);
        addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        closeController.setEnabled(true);
    }


    /**
     * Resizes the surface for the current player. It gives up quietly until settings, a param
     * listener and a player all exist. The target area is the banner size when not fullscreen and
     * the listener's maximum size when fullscreen.
     */
    void calcSurface() {
        if (videoSettings == null) return;
        if (paramListener == null) return;
        if (mediaPlayerController == null) return;

        Dimen screenSize = !fullscreenController.isFullscreen()
                ? videoSettings.getBannerSize()
                : paramListener.getMaxSize();
        Dimen calcSize = calcSurfaceSize(screenSize, new Dimen(
                mediaPlayerController.getWidth(),
                mediaPlayerController.getHeight()
        ));

        if (calcSize != null) {
            surfaceController.updateSize(calcSize.width, calcSize.height);
        }
    }

    /**
     * Fits the video into the screen area while keeping its aspect ratio, so the result touches
     * the area on one axis and fits inside it on the other. For a 1920x1080 video in a 320x480
     * area, k1 is about 1.78 and k2 about 0.67. Since k1 > k2, the width is kept: 320 by 320/1.78,
     * which is 180. For a 480x640 video in 1280x720, k1 is 0.75 and k2 about 1.78, so the height
     * is kept: 540 by 720.
     */
    Dimen calcSurfaceSize(Dimen screenSize, Dimen videoSize) {
        if (screenSize == null) return null;
        if (videoSize == null) {
            return null;
        }

        float k1 = (float) videoSize.width / videoSize.height;
        float k2 = (float) screenSize.width / screenSize.height;

        if (k1 > k2) {
            return new Dimen(screenSize.width, (int) (screenSize.width / k1));
        } else {
            return new Dimen((int) (k1 * screenSize.height), screenSize.height);
        }
    }

    /**
     * Fires click tracking events and opens the click-through link of the current media object.
     */
    void clickOnVideo() {
        // There is nothing to click through without a current media object.
        if (mediaPlayerController == null) return;
        if (mediaPlayerController.getMediaObject() == null) return;

        if (adController != null && adController.getTrackingController() != null) {
            adController.getTrackingController().fireClickEvents(
                    mediaPlayerController.getMediaObject().getUrl()
            );
        }

        String url = mediaPlayerController.getMediaObject().getClickThrough();

        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
        } catch (Exception ex) {
            Log.debugError("Error opening link: " + url);
        }
    }


    /**
     * Moves playback to the next queued item. The previous player is destroyed before the next one
     * is taken.
     */
    void playNext() {
        if (mediaPlayerController != null) {
            mediaPlayerController.destroy();
        }

        mediaPlayerController = queueController.next();

        if (mediaPlayerController != null) {
            mediaPlayerController.setSurfaceListener(surfaceListener);
            mediaPlayerController.setListener(mpListener);

            // The skip flag is set before the PLAYING state is handled, so the state controller
            // can apply it to the overlay's show rules.
            overlayStateController.setSkip(mediaPlayerController.getMediaObject().isSkipEnabled());
            overlayStateController.handle(videoSettings, VideoOverlayStateController.State.PLAYING);
            // toggleOff is only called when the settings ask to start muted, and it comes before
            // play.
            if (videoSettings.isMuteOnInit()) mediaPlayerController.toggleOff(); // Toggle mute
            mediaPlayerController.play(); // Play
            overlayController.show();

            // Tracking is registered again for each item, because progress events are tied to the
            // current media object's URL.
            registerTrackingEvents();

            calcSurface();
        } else {
            // The queue is empty at this point. mediaPlayerController stays null, so a later
            // play/pause press replays the whole queue from the start.
            overlayStateController.handle(videoSettings, VideoOverlayStateController.State.PLAYBACK_COMPLETE);

            if (videoSettings.isCloseOnComplete() && innerListener != null) {
                innerListener.onPlaybackComplete();
            }
        }
    }

    /**
     * Both helpers are reset before the early returns. This way no quartile or progress state from
     * the previous item carries over, even when no tracking controller is present.
     */
    void registerTrackingEvents() {
        trackingEventHelper.reset();
        progressEventHelper.reset();

        if (adController == null) return;
        if (adController.getTrackingController() == null) return;
        if (mediaPlayerController == null) return;
        if (mediaPlayerController.getMediaObject() == null) return;

        progressEventHelper.registerProgressEvents(
                adController.getTrackingController().getTrackingEvents(),
                mediaPlayerController.getMediaObject().getUrl()
        );
    }

    /**
     * Gives the player access to the surface that SurfaceController owns. The holder is null while
     * no SurfaceView exists.
     */
    final MediaPlayerController.SurfaceListener surfaceListener = new MediaPlayerController.SurfaceListener() {
        @Override
        public SurfaceState getSurfaceState() {
            return surfaceController.getMediaSurfaceState();
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return surfaceController.getSurfaceView() != null ? surfaceController.getSurfaceView().getHolder() : null;
        }

        @Override
        public SurfaceView getSurfaceView() {
            return surfaceController.getSurfaceView();
        }
    };

    final VideoOverlayStateController.Updater overlayStateUpdater = new VideoOverlayStateController.Updater() {
        @Override
        public void onCloseUpdate(boolean isShow) {
            // closeController may still be null if the state controller calls back during
            // construction, because handle(NO_VIDEO) runs before closeController is assigned.
            if (closeController != null) {
                closeController.setEnabled(isShow);
                closeController.setVisible(isShow);
            }
        }

        @Override
        public void onRuleUpdate(@NonNull EnumSet<AbsOverlayController.ViewShowRule> rule) {
            overlayController.setShowRules(rule);
        }

    };

    final VASTTrackingProgressEventHelper.EventListener progressEventListener = new VASTTrackingProgressEventHelper.EventListener() {
        @Override
        public void onEventSend(VASTTrackingProgressEventHelper.Event event) {
            // Percent events at 25, 50 and 75 are sent as the named quartile events. Every other
            // percent, and every non-percent event, goes out as a raw progress event.
            if (event.getType() == VASTTrackingProgressEventHelper.EventType.PERCENT) {
                if (event.getVariable() == 25) {
                    trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.FIRST_QUARTILE);
                } else if (event.getVariable() == 50) {
                    trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.MIDPOINT);
                } else if (event.getVariable() == 75) {
                    trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.THIRD_QUARTILE);
                } else {
                    trackingEventHelper.sendProgressEvent(event);
                }
            } else {
                trackingEventHelper.sendProgressEvent(event);
            }
        }
    };

    final VASTTrackingEventHelper.EventListener trackingEventListener = new VASTTrackingEventHelper.EventListener() {
        @Override
        public void onEventSend(VASTTrackingEventHelper.Event event) {
            if (adController == null) return;
            if (adController.getTrackingController() == null) return;
            if (mediaPlayerController == null) return;

            // The START event also fires the ad's impressions, before the start tracking URLs.
            if (event == VASTTrackingEventHelper.Event.START) {
                adController.getTrackingController().fireImpressions();
            }

            adController.getTrackingController().fireTrackingEvents(
                    mediaPlayerController.getMediaObject().getUrl(),
                    event.toString()
            );
        }

        @Override
        public void onProgressEventSend(String formedProgressEvent) {
            if (adController == null) return;
            if (adController.getTrackingController() == null) return;
            if (mediaPlayerController == null) return;

            adController.getTrackingController().fireTrackingEvents(
                    mediaPlayerController.getMediaObject().getUrl(),
                    formedProgressEvent
            );
        }
    };


    /**
     * Listener is used to control behaviour to produce using video player.
     */
    final VideoOverlayController.Listener overlayListener = new VideoOverlayController.Listener() {
        @Override
        public void onFullscreen() {
            // The event is chosen from the state before the toggle, so leaving fullscreen sends
            // EXIT_FULLSCREEN. The surface is then recomputed because the target area switches
            // between the banner size and the maximum size.
            trackingEventHelper.sendEvent(
                    fullscreenController.isFullscreen()
                            ? VASTTrackingEventHelper.Event.EXIT_FULLSCREEN
                            : VASTTrackingEventHelper.Event.FULLSCREEN
            );

            fullscreenController.toggle();
            overlayController.updateFullscreen(fullscreenController.isFullscreen());
            overlayController.show();
            calcSurface();
        }

        @Override
        public void onPlayPauseToggle() {
            // Only the PLAYING and PAUSED states are toggled, and any other state is ignored. With
            // no player at all, meaning the queue has finished, the surface is reattached, the
            // queue is rewound and playback starts again.
            if (mediaPlayerController != null) {
                if (mediaPlayerController.getState() == MediaPlayerController.MPState.PLAYING) {
                    mediaPlayerController.pause();
                    trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.PAUSE);
                } else if (mediaPlayerController.getState() == MediaPlayerController.MPState.PAUSED) {
                    mediaPlayerController.play();
                    trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.RESUME);
                }
            } else {
                surfaceController.reAttach();
                queueController.reset();
                playNext();
            }
        }

        @Override
        public void onSeekbarChange(int progress) {
            if (mediaPlayerController != null) {
                mediaPlayerController.changeProgress(progress);
            }
        }

        @Override
        public void onAudioToggle() {
            if (mediaPlayerController == null) return;

            mediaPlayerController.toggleAudio();

            // The event is based on the audio state after the toggle, so turning sound off sends
            // MUTE.
            trackingEventHelper.sendEvent(
                    mediaPlayerController.isAudio()
                            ? VASTTrackingEventHelper.Event.UNMUTE
                            : VASTTrackingEventHelper.Event.MUTE
            );

            overlayController.show();
        }

        @Override
        public void onSkipPress() {
            // Skipping destroys the current player and starts the next queued item, or ends
            // playback if none is left.
            if (mediaPlayerController == null) return;
            playNext();
        }
    };

    /**
     * Using for telling, that init was done.
     */
    public interface InnerListener {
        void onReady(BaseInnerContainer that);

        void onLoadComplete(BaseInnerContainer that);

        void onLoadFail(BaseInnerContainer that, String message);

        void onPlaybackComplete();
    }


    @Override
    protected void initView() {

    }

    /**
     * Passes each surface change to the current player first, so it can bind to or release the
     * surface, and then refits the surface size.
     */
    @Override
    public void onSurfaceStateChange(SurfaceState surfaceState) {
        if (DEBUG) Log.debugError(true, "");
        if (mediaPlayerController != null) {
            mediaPlayerController.onSurfaceStateChange(surfaceState);
        }

        calcSurface();
    }

    final MediaPlayerController.Listener mpListener = new MediaPlayerController.Listener() {
        @Override
        public void onStateChange(MediaPlayerController.MPState state) {
            // The overlay is updated for every state. Only PLAYING and PLAYBACK_COMPLETE also
            // start tracking or playback changes.
            overlayController.updateState(state);

            if (DEBUG) Log.debugError(true, "State: " + state);

            switch (state) {
                case PLAYING:
                    // The size is computed again on PLAYING because the video dimensions may only
                    // be known once playback begins.
                    calcSurface();
                    trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.START); // Fire start event
                    break;

                case PLAYBACK_COMPLETE:
                    trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.COMPLETE); // Fire complete event
                    // COMPLETE is sent before advancing, while mediaPlayerController still points
                    // to the finished item, so the tracking uses that item's URL.
                    playNext();
                    break;
            }
        }

        @Override
        public void onTimerUpdate(final long currentTimer, final long lengthTimer) {
            // Handle progress event tracking.
            progressEventHelper.handle(currentTimer, lengthTimer);

            post(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) return;
                    overlayController.updateTime(currentTimer, lengthTimer);
                }
            });
        }

        @Override
        public void onAudioUpdate(final boolean isAudioEnabled) {
            post(new Runnable() {
                @Override
                public void run() {
                    overlayController.updateAudio(isAudioEnabled);
                }
            });
        }

        @Override
        public void onVideoSizeUpdate(int width, int height) {
            calcSurface();
        }
    };

    @Override
    public void updateParams(int... index) {
        // The indices are ignored. Any parameter update only reports the container as ready.
        if (innerListener != null) innerListener.onReady(this);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
    }


    /**
     * The surface is resumed before calcSurface, so the player's size is fitted against the
     * restored surface.
     */
    public void onResume() {
        super.onResume();

        surfaceController.onResume();
        calcSurface();
    }

    public void onPause() {
        super.onPause();
        surfaceController.onPause();
    }

    @Override
    public void destroy() {
        if (mediaPlayerController != null) {
            // Unbound first: destroy() reports PLAYBACK_COMPLETE, which would send complete
            // tracking and play the next queued item.
            mediaPlayerController.setListener(null);
            mediaPlayerController.destroy();
            // After this, the null checks in the handlers and listeners make any late callbacks do
            // nothing.
            mediaPlayerController = null;
        }
        super.destroy();
    }

    /**
     * Show media content (video/img)
     *
     * @param vastRoot vast root item.
     */
    public void showContent(VideoSettings video, VASTRoot vastRoot) {
        // Without an inner listener the content is not loaded at all, since neither success nor
        // failure could be reported.
        if (innerListener == null) return;
        if (video == null) return;

        videoSettings = video;

        overlayStateController.handle(videoSettings, VideoOverlayStateController.State.PREPARING);

        adController = new VASTConfigController(
                getContext(),
                Utils.pullScreenSize(getContext()),
                vastRoot
        );

        // pickItems must run before isMediaObjectValid and getMediaObjects, which read what it
        // selected.
        adController.pickItems();

        if (!adController.isMediaObjectValid()) {
            // On failure the queue keeps whatever it held before, and no playback is prepared.
            innerListener.onLoadFail(VideoInnerContainer.this, "Failed to find a valid media object to load!");
            return;
        }

        // Loading only prepares the queue. Playback starts later, in onShowAnimationEnd.
        queueController.createQue(adController.getMediaObjects());
        queueController.prepareQue();
        innerListener.onLoadComplete(VideoInnerContainer.this);
    }


    /**
     * Stores an optional uniqueId after the parent state. writeToParcel writes a presence int of 1
     * or 0 and then the string only when it is present, and the parcel constructor reads them back
     * in the same order.
     */
    private static class SavedState extends BaseSavedState {
        public String uniqueId;

        public SavedState(Parcel source) {
            super(source);

            if (source.readInt() == 1) {
                uniqueId = source.readString();
            }
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // Presence flag read back by the parcel constructor
            dest.writeInt(uniqueId != null ? 1 : 0);
            if (uniqueId != null) {
                dest.writeString(uniqueId);
            }
        }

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

    @Override
    public void onRetain() {
        super.onRetain();
    }

    @Override
    public void onShowAnimationStart() {
        super.onShowAnimationStart();
    }

    /**
     * The surface is reattached before playNext, so the first player can find a surface through
     * surfaceListener.
     */
    @Override
    public void onShowAnimationEnd() {
        super.onShowAnimationEnd();
        surfaceController.reAttach();
        playNext();
    }

    @Override
    public void onHideAnimationStart() {
        super.onHideAnimationStart();
        // The surface is torn down as soon as hiding begins, before the view disappears.
        surfaceController.destroy();
    }

    public void setFullscreenController(FullscreenController fullscreenController) {
        this.fullscreenController = fullscreenController;
    }

    public void setParamListener(InnerParamListener paramListener) {
        this.paramListener = paramListener;
    }

    public void setInnerListener(InnerListener listener) {
        innerListener = listener;
    }

    @Override
    public void onCloseClick() {
        // Both close events are sent, then fullscreen is left, and only then is completion
        // reported. Closing reports completion whether or not the settings ask to close on
        // complete.
        trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.CLOSE);
        trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.CLOSELINEAR);

        if (fullscreenController.isFullscreen()) {
            fullscreenController.toggle();
        }

        if (innerListener != null) innerListener.onPlaybackComplete();
    }
}
