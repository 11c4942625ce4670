package com.ixridor.sdk.pub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InnerParamListener;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.RetainController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.VideoPlayerLoaderController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.CuePoint;
import com.ixridor.sdk.entities.vast.VASTMidRollSchedule;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.PlayTimeChecker;
import com.ixridor.sdk.utils.Utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Video player with pre-roll, mid-roll and post-roll ads
 * <p>
 * Use this class to display video with ad videos before, in the middle and after it. Video player will automatically
 * load and show ad videos in correct times
 * It must be added into the container where you want to show this video player
 * There is two main ways to can use this class
 * Simple usage:
 * <pre>
 *     videoPlayer = new VideoPlayer.Builder()
 *      .setContainer(container)
 *      .setContext(context)
 *      .setVideoUrl(videoUrl)
 *      .setPreRollMasterTag(preRollMasterTag)
 *      .setMidRollMasterTag(midRollMasterTag)
 *      .setPostRollMasterTag(postRollMasterTag)
 *      .setPreloadAds(preroloadFirstAd)
 *      .build();
 *      videoPlayer.onResume();
 * </pre>
 * More complex use case:
 * In this case you will use your own video player which implements {@link ContentPlayback} interface while
 * VideoPlayer class will control when to hide/show your video player if necessary.
 * <pre>
 *        videoPlayer = new VideoPlayer.ExternalBuilder()
 *         .setContainer(container)
 *         .setContext(context)
 *         .setContentPlayback(contentPlayback)
 *         .setPreRollMasterTag(preRollMasterTag)
 *         .setMidRollMasterTag(midRollMasterTag)
 *         .setPostRollMasterTag(postRollMasterTag)
 *         .setPreloadAds(preroloadFirstAd)
 *         .build();
 *         videoPlayer.onResume();
 * </pre>
 * When using {@link ExternalBuilder} you must implement {@link ContentPlayback} interface which controls your video player
 * and call video player {@link VideoPlayer#onPlayStart()} and {@link VideoPlayer#onVideoPlaybackCompleted()} methods to
 * inform video player about playback events and position.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class VideoPlayer implements PlayerEvents, SurfaceController.MandatoryViewEvents {

    public enum RollType {
        PREROLL, MIDROLL, POSTROLL
    }

    private static final int PROGRESS_BAR_SIZE = 45;
    private static final String TAG_PLAYERS_CONTAINER = "players_container";
    private static final String TAG_PROGRESS_BAR = "progress_bar";

    private static final String ADFORM_SDK_LOADED_AD = "adform_loaded_ad";
    private static final String ADFORM_SDK_SHOW_PREROLL = "adform_show_preroll";
    private static final String ADFORM_SDK_SHOW_POSTROLL = "adform_show_postroll";
    private static final String ADFORM_AD_RETAIN_CONTROLLER = "adform_content_retain_controller";
    private static final String ADFORM_CONTENT_RETAIN_CONTROLLER = "adform_ad_retain_controller";
    private static final String ADFORM_IS_FULLSCREEN = "adform_is_fullscreen";
    private static final String ADFORM_PLAYER_STATE = "adform_player_state";
    private static final String ADFORM_ACTIVE_ROLL = "adform_active_roll";
    private static final String ADFORM_SCHEDULE = "adform_schedule";
    private static final String ADFORM_CUE_POINTS = "adform_cue_points";

    private AdformEnum.VideoPlayerSkinType skinType;
    private final Context context;
    private final ViewGroup container;
    private VideoInnerContainer adPlayer;
    private VideoInnerContainer contentPlayer;
    private String videoUrl;
    private FrameLayout playersContainer;
    private ProgressBar progressBar;
    private final int preRollMasterTag;
    private final int midRollMasterTag;
    private final int postRollMasterTag;
    // Set to false once that roll has been triggered. reset() sets them back, and they are saved
    // with instance state.
    private boolean showPreRoll = true;
    private boolean showPostRoll = true;
    private final boolean preloadAds;
    private VideoSettings adVideoSettings;
    private VideoPlayerLoaderController videoPlayerLoaderController;
    private VideoSettings contentVideoSettings;
    private RetainController adRetainController;
    private RetainController contentRetainController;
    private FullscreenController fullscreenController;
    private boolean isFullscreen;
    // Holds at most one loaded ad, keyed by the roll type it was loaded for.
    private AbstractMap.SimpleEntry<RollType, VASTRoot> loadedAd;
    private PlayerState playerState = PlayerState.INITIAL;
    private ContentPlayback contentPlayback;
    private RollType activeRoll;
    private ContentPlayerPreparedListener contentPlayerPreparedListener;
    private boolean forcePlayContent = false;
    private VASTMidRollSchedule schedule;
    private LinkedList<CuePoint> cuePoints;
    private PlayTimeChecker playTimeChecker;
    private VideoPlayerLoaderController scheduleController;
    private final MidRollShowControl midRollShowControl;
    // True from ad playback start to ad playback complete. It blocks new rolls during that span.
    private boolean showingAd = false;
    // True while external playback has started and not yet completed.
    private boolean externalProgressChecking = false;

    private Handler mHandler;

    public interface ContentPlayerPreparedListener {
        /**
         * Called when content player is prepared for playback.
         */
        void onPrepared();
    }

    /**
     * Builder to create video player. Use it to simple case
     */
    public static class Builder extends BaseBuilder<Builder> {
        private String videoUrl;
        private AdformEnum.VideoPlayerSkinType skinType;
        private ContentPlayerPreparedListener contentPlayerPreparedListener;

        public Builder() {
            super();
        }

        /**
         * Set video content url
         *
         * @param videoUrl video content url
         * @return builder instance, that allows build reference chain
         */
        public Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        /**
         * Set video player skin type
         *
         * @param skinType new video player skin type
         * @return builder instance, that allows build reference chain
         */
        public Builder setSkinType(AdformEnum.VideoPlayerSkinType skinType) {
            this.skinType = skinType;
            return this;
        }

        /**
         * Set listener to content player.
         *
         * @param contentPlayerPreparedListener content player listener
         * @return builder instance, that allows build reference chain
         */
        public Builder setContentPlayerPreparedListener(ContentPlayerPreparedListener contentPlayerPreparedListener) {
            this.contentPlayerPreparedListener = contentPlayerPreparedListener;
            return this;
        }

        /**
         * Build video player instance.
         *
         * @return video player instance
         */
        @Override
        public VideoPlayer build() {
            baseBuild();
            // Only the built-in player needs a URL. A missing skin falls back to DEFAULT.
            if (videoUrl == null) {
                throw new IllegalArgumentException("videoUrl can not be null");
            }
            if (skinType == null) {
                skinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
            }
            //noinspection deprecation
            return new VideoPlayer(context, container, videoUrl, skinType, preRollMasterTag, midRollMasterTag,
                    postRollMasterTag, preloadAds, contentPlayerPreparedListener, cuePoints, midRollShowControl);
        }
    }

    /**
     * External player builder used to build VideoPlayer using your own content video player
     */
    public static class ExternalBuilder extends BaseBuilder<ExternalBuilder> {
        public ContentPlayback contentPlayback;

        public ExternalBuilder() {
            super();
        }

        /**
         * Set external content playback object to be used by player instance
         *
         * @param contentPlayback external content playback
         * @return builder instance, that allows build reference chain
         */
        public ExternalBuilder setContentPlayback(ContentPlayback contentPlayback) {
            this.contentPlayback = contentPlayback;
            return this;
        }

        /**
         * Build new video player object which will use provided external content playback while displaying ads
         *
         * @return new video player object
         */
        @Override
        public VideoPlayer build() {
            baseBuild();
            // External builds must supply playback. No video URL is used in this mode.
            if (contentPlayback == null) {
                throw new IllegalArgumentException("contentPlayback can not be null");
            }
            //noinspection deprecation
            return new VideoPlayer(context, container, preRollMasterTag, midRollMasterTag, postRollMasterTag,
                    preloadAds, contentPlayback, cuePoints, midRollShowControl);
        }
    }


    // Self-typed so setters in the base return the concrete builder for chaining.
    private abstract static class BaseBuilder<T extends BaseBuilder> {
        protected Context context;
        /**
         * -1 means no ad of that roll type is requested. loadAd and the show methods skip it.
         */
        protected int preRollMasterTag = -1;
        protected int midRollMasterTag = -1;
        protected int postRollMasterTag = -1;
        protected boolean preloadAds = false;
        protected ViewGroup container;
        protected LinkedList<CuePoint> cuePoints;
        protected MidRollShowControl midRollShowControl;

        /**
         * Set context reference
         *
         * @param context context
         * @return builder instance, that allows build reference chain
         */
        @SuppressWarnings("unchecked")
        public T setContext(Context context) {
            this.context = context;
            return (T) this;
        }

        /**
         * Set PRE-roll tag.
         *
         * @param preRollMasterTag PRE-roll master tag. Can be -1 to not show PRE-roll ads
         * @return builder instance, that allows build reference chain
         */
        @SuppressWarnings("unchecked")
        public T setPreRollMasterTag(int preRollMasterTag) {
            this.preRollMasterTag = preRollMasterTag;
            return (T) this;
        }

        /**
         * Set MID-roll tag.
         *
         * @param midRollMasterTag MID-roll master tag. Can be -1 to not show MID-roll ads
         * @return builder instance, that allows build reference chain
         */
        @SuppressWarnings("unchecked")
        public T setMidRollMasterTag(int midRollMasterTag) {
            this.midRollMasterTag = midRollMasterTag;
            return (T) this;
        }

        /**
         * Set POST-roll tag.
         *
         * @param postRollMasterTag POST-roll master tag. Can be -1 to not show POST-roll ads
         * @return builder instance, that allows build reference chain
         */
        @SuppressWarnings("unchecked")
        public T setPostRollMasterTag(int postRollMasterTag) {
            this.postRollMasterTag = postRollMasterTag;
            return (T) this;
        }

        /**
         * Control pre-loading of first available ad
         * <p>
         * If true, pre-loads first available ad(PRE-roll, MID-roll or POST-roll) and show when required.
         * If false, start loads ad when ready to show it.
         *
         * @param preload whether ads should be pre-loaded
         * @return builder instance, that allows build reference chain
         */
        @SuppressWarnings("unchecked")
        public T setPreloadAds(boolean preload) {
            preloadAds = preload;
            return (T) this;
        }

        /**
         * Set container for new player
         *
         * @param container container reference
         * @return builder instance, that allows build reference chain
         */
        @SuppressWarnings("unchecked")
        public T setContainer(ViewGroup container) {
            this.container = container;
            return (T) this;
        }

        /**
         * Set cue points, e.g. particular times of content video to show ads.
         *
         * @param cuePoints list with cue points
         * @return builder instance, that allows build reference chain
         */
        @SuppressWarnings("unchecked")
        public T setCuePoints(LinkedList<CuePoint> cuePoints) {
            this.cuePoints = cuePoints;
            return (T) this;
        }

        /**
         * Set control showing mid roll ad videos by this call. By default every mid-roll ad will be shown
         *
         * @param midRollShowControl control for showing mid roll ad videos
         * @return builder instance, that allows build reference chain
         */
        @SuppressWarnings("unchecked")
        public T setMidRollShowControl(MidRollShowControl midRollShowControl) {
            this.midRollShowControl = midRollShowControl;
            return (T) this;
        }

        /**
         * Build video player instance with provided parameters.
         *
         * @return video player instance
         */
        abstract VideoPlayer build();

        @SuppressWarnings({"UnusedReturnValue", "unchecked"})
        protected T baseBuild() {
            if (context == null) {
                throw new IllegalArgumentException("context can not be null");
            }
            if (container == null) {
                throw new IllegalArgumentException("container can not be null");
            }
            // A null list becomes empty. A given list is validated and then passed to the player
            // as is, not copied, so the caller's later changes reach it.
            if (cuePoints == null) {
                cuePoints = new LinkedList<>();
            } else {
                checkCuePoints(cuePoints);
            }
            // The default control accepts every mid-roll.
            if (midRollShowControl == null) {
                midRollShowControl = new MidRollShowControl() {
                    @Override
                    public boolean showMidRoll() {
                        return true;
                    }
                };
            }
            return (T) this;
        }
    }

    // Every point matches itself once, so a count above 1 means a repeated identifier. The check
    // is quadratic in list size, and an empty list passes.
    static void checkCuePoints(LinkedList<CuePoint> cuePoints) {
        for (CuePoint cuePoint : cuePoints) {
            int matchCount = 0;
            for (CuePoint point : cuePoints) {
                if (point.getIdentifier() == cuePoint.getIdentifier()) {
                    matchCount++;
                }
            }
            if (matchCount > 1) {
                throw new IllegalStateException("More than one cue point with the same identifier");
            }
        }
    }

    // INITIAL means no ad is pending. WAITING_FOR_AD means an ad was requested and is shown when
    // the load succeeds. SHOWING_AD is set once showAd starts it.
    enum PlayerState {
        INITIAL, WAITING_FOR_AD, SHOWING_AD
    }

    @SuppressWarnings("deprecation")
    private VideoPlayer(Context context, ViewGroup container, String videoUrl, AdformEnum.VideoPlayerSkinType skinType, int preRollMasterTag,
                        int midRollMasterTag, int postRollMasterTag, boolean preloadAds,
                        ContentPlayerPreparedListener contentPlayerPreparedListener, LinkedList<CuePoint> cuePoints,
                        MidRollShowControl midRollShowControl) {
        this.context = context;
        this.videoUrl = videoUrl;
        this.container = container;
        this.skinType = skinType;
        this.preRollMasterTag = preRollMasterTag;
        this.midRollMasterTag = midRollMasterTag;
        this.postRollMasterTag = postRollMasterTag;
        this.preloadAds = preloadAds;
        this.contentPlayerPreparedListener = contentPlayerPreparedListener;
        this.cuePoints = cuePoints;
        this.midRollShowControl = midRollShowControl;
        init();
    }

    @SuppressWarnings("deprecation")
    private VideoPlayer(Context context, ViewGroup container, int preRollMasterTag,
                        int midRollMasterTag, int postRollMasterTag, boolean preloadAds,
                        ContentPlayback contentPlayback, LinkedList<CuePoint> cuePoints,
                        MidRollShowControl midRollShowControl) {
        this.context = context;
        this.container = container;
        this.preRollMasterTag = preRollMasterTag;
        this.midRollMasterTag = midRollMasterTag;
        this.postRollMasterTag = postRollMasterTag;
        this.preloadAds = preloadAds;
        this.contentPlayback = contentPlayback;
        this.cuePoints = cuePoints;
        this.midRollShowControl = midRollShowControl;
        init();
    }

    private void init() {
        adRetainController = new RetainController();
        contentRetainController = new RetainController();

        mHandler = new Handler();

        playTimeChecker = new PlayTimeChecker();
        playTimeChecker.setDataListener(new PlayTimeChecker.DataListener() {
            @Nullable
            @Override
            public VASTMidRollSchedule getSchedule() {
                return schedule;
            }

            @Override
            public LinkedList<CuePoint> getCuePoints() {
                return cuePoints;
            }

            @Override
            public long getCurrentTimePosition() {
                // The built-in player is preferred, then external playback. -1 is returned when
                // neither can report a position.
                if (contentPlayer != null && contentPlayer.getMediaPlayerController() != null) {
                    return contentPlayer.getMediaPlayerController().getCurrentTimePosition();
                } else if (contentPlayback != null) {
                    return contentPlayback.getCurrentTimePosition();
                } else {
                    return -1;
                }
            }

            @Override
            public long getContentDuration() {
                // Same source order as the position, with -1 when no duration source exists.
                if (contentPlayer != null && contentPlayer.getMediaPlayerController() != null) {
                    return contentPlayer.getMediaPlayerController().getDuration();
                } else if (contentPlayback != null) {
                    return contentPlayback.getContentDuration();
                } else {
                    return -1;
                }
            }

            @Override
            public boolean isPreloadAds() {
                return preloadAds;
            }
        });
        playTimeChecker.setRollPlayListener(new PlayTimeChecker.RollPlayListener() {
            @Override
            public void playMidRoll() {
                // The decision is made 50 ms later on the players container, not when the checker
                // fires. If the control declines, the loaded mid-roll is dropped, because loadAd
                // refuses to load while loadedAd is non-null.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (midRollShowControl.showMidRoll()) {
                            showMidRollAd();
                        } else {
                            loadedAd = null;
                        }
                    }
                }, 50);
            }

            @Override
            public void preloadAd(RollType rollType) {
                // Mid-roll preloads are not limited by a flag, but pre-roll and post-roll are only
                // preloaded while they have not yet been triggered for this video.
                if (rollType == RollType.MIDROLL) {
                    loadAd(midRollMasterTag, RollType.MIDROLL);
                } else if (rollType == RollType.POSTROLL && showPostRoll) {
                    loadAd(postRollMasterTag, RollType.POSTROLL);
                } else if (rollType == RollType.PREROLL && showPreRoll) {
                    loadAd(preRollMasterTag, RollType.PREROLL);
                }
            }
        });

        videoPlayerLoaderController = new VideoPlayerLoaderController(context);
        videoPlayerLoaderController.setLoadListener(loadListener);

        scheduleController = new VideoPlayerLoaderController(context);

        fullscreenController = new FullscreenController(context, fullscreenListener, 0);

        //Create players container
        playersContainer = new FrameLayout(context);
        playersContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        playersContainer.setTag(TAG_PLAYERS_CONTAINER);
        // Views left in the container by an earlier player with the same tags are removed, so
        // rebuilding on the same container does not stack copies.
        removeViewByTag(container, TAG_PLAYERS_CONTAINER);
        removeViewByTag(container, TAG_PROGRESS_BAR);
        container.addView(playersContainer);
        //Create progress bar
        final float density = context.getResources().getDisplayMetrics().density;
        // dp to px, e.g. 45 dp at density 2.0 gives 90 px.
        int progressBarSize = CoreUtils.dpToPx(PROGRESS_BAR_SIZE, density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(progressBarSize, progressBarSize);
        params.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(context);
        progressBar.setTag(TAG_PROGRESS_BAR);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        container.addView(progressBar);
        // Video settings need the container size, which is 0x0 before the first layout. The
        // listener removes itself after one pass, so later size changes are not applied here.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                contentVideoSettings = prepareVideoSettings(AdformEnum.VideoPlayerType.CONTENT_PLAYER);
                adVideoSettings = prepareVideoSettings(AdformEnum.VideoPlayerType.AD_PLAYER);
                if (contentPlayer != null) {
                    contentPlayer.setVideoSettings(contentVideoSettings);
                }
                if (adPlayer != null) {
                    adPlayer.setVideoSettings(adVideoSettings);
                }
                container.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Initialize video player before play content
     */
    public void onResume() {
        videoPlayerLoaderController.onResume();
        scheduleController.onResume();

        // Cleared first so retained players can be attached again without keeping stale children.
        playersContainer.removeAllViews();
        //show ad player
        BaseInnerContainer adContainer = adRetainController.retainInnerView(context);
        if (adContainer != null) {
            adPlayer = (VideoInnerContainer) adContainer;
            adPlayer.setInnerListener(adInnerListener);
            adPlayer.setParamListener(innerParamListener);
            adPlayer.setFullscreenController(fullscreenController);
            // The ad player is at index 0 and the content player at index 1, the same layout
            // resumeContentPlayer restores.
            addPlayerToView(adPlayer, 0);
        } else if (contentPlayback == null) {
            iniAdPlayer();
        } else {
            preCreateAdPlayer();
        }

        //Show content player.
        BaseInnerContainer contentContainer = contentRetainController.retainInnerView(context);
        if (contentContainer != null) {
            contentPlayer = (VideoInnerContainer) contentContainer;
            contentPlayer.setInnerListener(contentInnerListener);
            contentPlayer.setParamListener(innerParamListener);
            contentPlayer.setFullscreenController(fullscreenController);
            // A retained content player is attached only in INITIAL. While an ad is pending or
            // showing it stays detached until resumeContentPlayer adds it back.
            if (playerState == PlayerState.INITIAL) {
                addPlayerToView(contentPlayer, 1);
            }
        } else if (contentPlayback == null) {
            initContentPlayer();
        }
        //Restoring inner views playback states
        if (adPlayer == null) {
        }
        if (contentPlayer != null) {
            contentPlayer.onResume();
            initProgressChecker();
            // A playContent() call made before the content player existed, or content that was
            // playing at onPause, is played here, once, after the player has resumed.
            if (forcePlayContent) {
                playContent();
                forcePlayContent = false;
            }
        } else if (contentPlayback != null && externalProgressChecking) {
            initProgressChecker();
        }

        if (adPlayer != null) {
            adPlayer.onResume();
        }

        // Runs on every resume. loadAd ignores the request when a load is running or an ad is
        // already held.
        if (preloadAds && preRollMasterTag != -1 && showPreRoll) {
            loadAd(preRollMasterTag, RollType.PREROLL);
        }
        // The schedule is loaded once. It is carried across instance state, so a restored player
        // does not fetch it again.
        if (schedule == null && midRollMasterTag != -1) {
            loadSchedule();
        }
    }

    /**
     * It is necessary to call it on activity/fragment pause to ensure video player pauses playback
     */
    public void onPause() {
        // Content is paused first; content that was playing is played again by onResume. The
        // checker is then stopped so no mid-roll is triggered while paused.
        if (contentPlayer != null && contentPlayer.getMediaPlayerController() != null
                && contentPlayer.getMediaPlayerController().getState() == MediaPlayerController.MPState.PLAYING) {
            forcePlayContent = true;
        }
        pauseContent();
        if (adPlayer != null) {
            adPlayer.onPause();
        }
        if (contentPlayer != null || contentPlayback != null) {
            stopProgressChecker();
        }
        videoPlayerLoaderController.onPause();
        scheduleController.onPause();
    }

    /**
     * Destroys ad and content players. Call it on activity/fragment '{@code onDestroy}'.
     */
    public void onDestroy() {
        // Players are destroyed, but views and retain controllers are left as they are. A player
        // handed to its retain controller is left to it: onResume reuses it after recreation, and
        // its RetainFragment destroys it once the activity really ends.
        stopProgressChecker();
        if (adPlayer != null && adRetainController.getInnerContainer() != adPlayer) {
            adPlayer.destroy();
        }
        if (contentPlayer != null && contentRetainController.getInnerContainer() != contentPlayer) {
            contentPlayer.destroy();
        }
    }

    /**
     * @return PRE-roll master tag. Can be -1 if video player does not show PRE-roll ads
     */
    public int getPreRollMasterTag() {
        return preRollMasterTag;
    }

    /**
     * @return MID-roll master tag. Can be -1 if video player does not show MID-roll ads
     */
    public int getMidRollMasterTag() {
        return midRollMasterTag;
    }

    /**
     * @return POST-roll master tag. Can be -1 if video player does not show POST-roll ads
     */
    public int getPostRollMasterTag() {
        return postRollMasterTag;
    }

    /**
     * Return last roll type ({@code PREROLL, MIDROLL, POSTROLL}) depending on which ad is shown or was
     * shown last. Returns null only if no ad was shown
     *
     * @return last roll type ({@code PREROLL, MIDROLL, POSTROLL}) depending on which ad is shown or was
     * shown last. Returns null only if no ad was shown
     */
    public RollType getActiveRoll() {
        return activeRoll;
    }

    /**
     * Set new url of video which will be played on this player
     *
     * @param videoUrl video url to play
     */
    public void setVideoUrl(String videoUrl) {
        // The new URL is loaded first. reset() then re-enables pre-roll and post-roll and drops
        // any held ad for the new video.
        this.videoUrl = videoUrl;
        if (contentPlayer != null) {
            contentPlayer.showVideo(prepareVideoSettings(AdformEnum.VideoPlayerType.CONTENT_PLAYER), videoUrl);
        }
        reset();
    }

    /**
     * @return video url which is now played on this player
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * @return current player state
     */
    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * Add cue point for currently inited player
     *
     * @param cuePoint new cue point to add
     */
    public void addCuePoint(CuePoint cuePoint) {
        // The candidate list is validated before the live list changes, so a duplicate identifier
        // throws and leaves cuePoints untouched.
        LinkedList<CuePoint> tempCuePoints = new LinkedList<>(cuePoints);
        tempCuePoints.add(cuePoint);
        checkCuePoints(tempCuePoints);

        if (cuePoints != null) {
            cuePoints.add(cuePoint);
        }
    }

    //Reset player inner states (clean ad player shown flags)
    private void reset() {
        showPreRoll = true;
        showPostRoll = true;
        activeRoll = null;
        loadedAd = null;
        playerState = PlayerState.INITIAL;
    }

    //Load ad
    private void loadAd(int masterTag, RollType rollType) {
        // Only one ad is held or loading at a time. A load is skipped while the loader is busy,
        // while any ad (of any roll type) is held, or when the tag is -1. A held ad of another
        // roll type therefore blocks loading until tryToShowAd discards it.
        if (!videoPlayerLoaderController.isLoading() && loadedAd == null && masterTag != -1) {
            videoPlayerLoaderController.setLoadingTag(masterTag);
            videoPlayerLoaderController.setRollType(rollType);
            videoPlayerLoaderController.load();
        }
    }

    //Create new instance of ad player
    @SuppressWarnings("deprecation")
    private void preCreateAdPlayer() {
        adPlayer = new VideoInnerContainer(context, adInnerListener, innerParamListener,
                skinType, AdformEnum.VideoPlayerType.AD_PLAYER, true);
        adPlayer.setFullscreenController(fullscreenController);
        adPlayer.onResume();
    }

    //Add player to video container
    private void addPlayerToView(VideoInnerContainer player, int position) {
        if (position == -1) {
            playersContainer.addView(player);
        } else {
            playersContainer.addView(player, position);
        }
    }

    //Show vast and init player
    private void showVAST(VideoInnerContainer player, VideoSettings settings, VASTRoot vastRoot) {
        player.showContent(settings, vastRoot);
        player.initPlayer();
    }

    //Create ad player and add it below content player
    private void iniAdPlayer() {
        preCreateAdPlayer();
        addPlayerToView(adPlayer, 0);
    }

    private void initContentPlayer() {
        contentPlayer = new VideoInnerContainer(context, contentInnerListener, innerParamListener,
                skinType, AdformEnum.VideoPlayerType.CONTENT_PLAYER, true);
        contentPlayer.setFullscreenController(fullscreenController);
        contentPlayer.showVideo(prepareVideoSettings(AdformEnum.VideoPlayerType.CONTENT_PLAYER), videoUrl);
        contentPlayer.attachSurface();
        contentPlayer.initPlayer();
        contentPlayer.updateParams();
        addPlayerToView(contentPlayer, 1);
    }

    // The retain controller is cleared so a later onResume does not pick up the destroyed view.
    // With resume set, the held ad counts as used and the state returns to INITIAL.
    private void destroyAdPlayer(boolean resume) {
        if (adPlayer != null) {
            playersContainer.removeView(adPlayer);
        }
        if (adPlayer != null) {
            adPlayer.destroy();
        }
        adRetainController.setInnerContainer(null);
        adPlayer = null;
        if (resume) {
            loadedAd = null;
            playerState = PlayerState.INITIAL;
        }
    }

    //Show loaded ad on ad player
    private void showAd(VASTRoot vastRoot) {
        // showingAd becomes true only when ad playback actually starts, so a second call between
        // showAd and that moment is not stopped by this check.
        if (showingAd) {
            Log.debugWarning("already showing ad");
            return;
        }

        pauseExternalPlayer();
        if (adVideoSettings == null) {
            adVideoSettings = prepareVideoSettings(AdformEnum.VideoPlayerType.AD_PLAYER);
        }
        if (adPlayer == null) {
            preCreateAdPlayer();
        }

        // Appended last so the ad player sits above the content player while both are attached.
        // The content view is removed once ad playback starts.
        if (adPlayer.getParent() == null) {
            addPlayerToView(adPlayer, -1);
        }
        //Match fullscreen state of external content player
        if (contentPlayback != null && contentPlayback.isFullscreen() && !fullscreenController.isFullscreen()) {
            adPlayer.toggleFullscreen();
        }

        showVAST(adPlayer, adVideoSettings, vastRoot);
        adPlayer.play();
        // SHOWING_AD keeps onResume from re-adding a retained content player over the ad.
        playerState = PlayerState.SHOWING_AD;
    }

    private void freezeContentPlayer() {
        if (contentPlayer != null && contentPlayer.getMediaPlayerController() != null) {
            contentPlayer.getMediaPlayerController().freeze();
        }
    }

    private final VideoPlayerLoaderController.LoadListener loadListener = new VideoPlayerLoaderController.LoadListener() {
        @Override
        public void onVASTLoadSuccess(RollType rollType, VASTRoot vastRoot) {
            loadedAd = new AbstractMap.SimpleEntry<>(rollType, vastRoot);
            // With WAITING_FOR_AD an ad of the awaited roll is shown at once; an ad of another roll
            // is dropped and the awaited roll is loaded. Otherwise it was a preload: it stays in
            // loadedAd for the next matching roll and only the spinner is hidden.
            if (playerState == PlayerState.WAITING_FOR_AD && rollType == activeRoll) {
                showAd(vastRoot);
            } else if (playerState == PlayerState.WAITING_FOR_AD) {
                loadedAd = null;
                loadAd(masterTagFor(activeRoll), activeRoll);
            } else {
                hideProgress();
            }
        }

        @Override
        public void onLoadFail(String errorMessage) {
            // If the failed ad was being waited for, content is restored and restarted so the
            // player does not stay frozen behind the spinner. A failed preload only hides the
            // spinner.
            if (playerState == PlayerState.WAITING_FOR_AD) {
                resumeContentPlayer(true);
            } else {
                hideProgress();
            }
        }
    };

    private int masterTagFor(RollType rollType) {
        if (rollType == RollType.PREROLL) {
            return preRollMasterTag;
        }
        if (rollType == RollType.MIDROLL) {
            return midRollMasterTag;
        }
        return postRollMasterTag;
    }

    // A separate loader is used, so the schedule request never makes loadAd see a busy loader. The
    // listener is replaced on each call.
    private void loadSchedule() {
        scheduleController.setLoadingTag(midRollMasterTag);
        scheduleController.setLoadListener(new VideoPlayerLoaderController.LoadListener() {
            @Override
            public void onVASTLoadSuccess(RollType rollType, VASTRoot vastRoot) {
                // Stored for PlayTimeChecker, which reads it through getSchedule.
                schedule = Utils.pullSchedule(vastRoot);
            }

            @Override
            public void onLoadFail(String errorMessage) {
                Log.debugError("Error when loading midroll schedule:" + errorMessage);
            }
        });
        scheduleController.load();
    }

    private final VideoInnerContainer.InnerListener contentInnerListener = new VideoInnerContainer.InnerListener() {
        @Override
        public void onLoadComplete(BaseInnerContainer innerContainer) {
        }

        @Override
        public void onLoadFail(BaseInnerContainer container, String error) {
        }

        @Override
        public void onReady(BaseInnerContainer innerContainer) {
            Log.debugWarning("contentInnerListener onReady");
        }

        @Override
        public void onPlaybackStart() {
            //Show pre-roll when content playback starts
            showPreRollAd();
        }

        @Override
        public void onPlaybackComplete(boolean stillPlaying) {
            showPostRollAd();
        }

        @Override
        public void onCloseClick(BaseInnerContainer container) {
        }

        @Override
        public void onPrepared() {
            if (contentPlayerPreparedListener != null) {
                contentPlayerPreparedListener.onPrepared();
            }
            // The spinner stays while an ad load is running and is hidden when that load resolves.
            if (!videoPlayerLoaderController.isLoading()) {
                hideProgress();
            }
        }

        @Override
        public void onPlaying() {
            if (!videoPlayerLoaderController.isLoading()) {
                hideProgress();
            }
        }
    };
    // Fullscreen acts on the players container, so ad and content players go fullscreen together.
    private final FullscreenController.Listener fullscreenListener = new FullscreenController.Listener() {
        @Override
        public View getView() {
            return playersContainer;
        }
    };

    private final VideoInnerContainer.InnerListener adInnerListener = new VideoInnerContainer.InnerListener() {
        @Override
        public void onLoadComplete(BaseInnerContainer innerContainer) {
        }

        @Override
        public void onLoadFail(BaseInnerContainer container, String error) {
        }

        @Override
        public void onReady(BaseInnerContainer innerContainer) {
            Log.debugWarning("adInnerListener onReady");
        }

        @Override
        public void onPlaybackStart() {
            Log.debugWarning("AD");
            // Content view is taken out while the ad plays. resumeContentPlayer puts it back at
            // index 1.
            showingAd = true;
            if (contentPlayer != null) {
                playersContainer.removeView(contentPlayer);
            }
        }

        @Override
        public void onPlaybackComplete(boolean stillPlaying) {
            Log.debugWarning("AD");
            showingAd = false;
            // State is reset before resuming so content is laid out again, and the completed ad is
            // released by destroyAdPlayer(true).
            playerState = PlayerState.INITIAL;
            resumeContentPlayer(true);
        }

        @Override
        public void onCloseClick(BaseInnerContainer container) {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onPlaying() {
            // The spinner shown by tryToShowAd is hidden once the ad really plays.
            hideProgress();
        }
    };
    private final InnerParamListener innerParamListener = new InnerParamListener() {
        @Override
        public AdformEnum.State getState() {
            return AdformEnum.State.DEFAULT;
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.VIDEO;
        }

        // Max size and fullscreen size are both the screen size.
        @Override
        public Dimen getMaxSize() {
            return Utils.pullScreenSize(context);
        }

        @Override
        public Dimen getFullScreenSize() {
            return Utils.pullScreenSize(context);
        }

        @Override
        public void onVisibilityReport(boolean isVisible) {
        }
    };

    private void tryToShowAd(int masterTag, RollType rollType) {
        Log.debugWarning("tryToShowAd:" + rollType.toString());
        activeRoll = rollType;

        // Spinner and frozen content cover the time until the ad is shown or the load fails.
        showProgress();
        freezeContentPlayer();

        // A held ad is reused only if it was loaded for this roll type. Otherwise it is discarded
        // and the state becomes WAITING_FOR_AD, so loadListener shows the new ad as soon as it
        // arrives.
        if (loadedAd != null && loadedAd.getKey() == rollType) {
            showAd(loadedAd.getValue());
        } else {
            loadedAd = null;
            playerState = PlayerState.WAITING_FOR_AD;
            loadAd(masterTag, rollType);
        }
    }

    private void resumeContentPlayer(boolean start) {
        hideProgress();
        Log.debugWarning("resumeContentPlayer");
        destroyAdPlayer(true);
        // All views are cleared after the old ad player is destroyed. A fresh ad player goes to
        // index 0 and the content player to index 1, so content draws above the idle ad player.
        playersContainer.removeAllViews();
        if (contentPlayback == null) {
            preCreateAdPlayer();
            addPlayerToView(adPlayer, 0);
            addPlayerToView(contentPlayer, 1);
            // After a post-roll, or when start is false, the views are restored but content is not
            // restarted.
            if (activeRoll == RollType.POSTROLL || !start) {
                return;
            }
            // The surface is re-attached first. play() is posted 100 ms later and the controller
            // is checked again, since it can be gone by then.
            if (contentPlayer.getMediaPlayerController() != null) {
                contentPlayer.attachSurface();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (contentPlayer.getMediaPlayerController() != null) {
                            contentPlayer.getMediaPlayerController().play();
                        } else {
                            Log.debugWarning("error when resuming player");
                        }
                    }
                }, 100);
            }
        } else {
            // The start flag has no effect for external playback. Content restarts after every
            // roll except post-roll, and fullscreen is synced because the ad player may have
            // changed it.
            if (activeRoll != RollType.POSTROLL) {
                Log.debugWarning("resuming external player");
                contentPlayback.playContent();
            }
            isFullscreen = fullscreenController.isFullscreen();
            contentPlayback.setFullscreen(isFullscreen);
        }
    }

    //Default video settings
    @NonNull
    private VideoSettings prepareVideoSettings(AdformEnum.VideoPlayerType playerType) {
        VideoSettings contentVideoSettings = new VideoSettings();
        if (playerType == AdformEnum.VideoPlayerType.AD_PLAYER) {
            // The ad player closes when done and starts muted. The content player does neither.
            // Both hide the close button.
            contentVideoSettings.setCloseOnComplete(true);
            contentVideoSettings.setMuteOnInit(true);
        } else {
            contentVideoSettings.setCloseOnComplete(false);
            contentVideoSettings.setMuteOnInit(false);
        }
        contentVideoSettings.setCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior.HIDE);
        // Uses the container's size at call time, which is 0x0 if called before layout.
        contentVideoSettings.setBannerSize(new Dimen(container.getWidth(), container.getHeight()));
        return contentVideoSettings;
    }

    private void removeViewByTag(ViewGroup container, String tag) {
        View progressBar = container.findViewWithTag(tag);
        if (progressBar != null) {
            container.removeView(progressBar);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Save video player state to bundle before switching activity.
     *
     * @param bundle bundle used to save video player state
     */
    public void onSaveInstanceState(Bundle bundle) {
        // Live players are handed to the retain controllers so onResume after recreation reuses
        // them instead of building new ones.
        if (contentPlayer != null) {
            contentRetainController.setInnerContainer(contentPlayer);
        }
        if (adPlayer != null) {
            adRetainController.setInnerContainer(adPlayer);
        }

        // Fullscreen is read at save time, so the restored value matches the controller, not the
        // last resume.
        isFullscreen = fullscreenController.isFullscreen();

        bundle.putSerializable(ADFORM_SDK_LOADED_AD, loadedAd);
        bundle.putBoolean(ADFORM_SDK_SHOW_PREROLL, showPreRoll);
        bundle.putBoolean(ADFORM_SDK_SHOW_POSTROLL, showPostRoll);
        // contentRetainController is stored under ADFORM_AD_RETAIN_CONTROLLER and
        // adRetainController under ADFORM_CONTENT_RETAIN_CONTROLLER. onRestoreInstanceState reads
        // them back with the same pairing, so change both places together or the controllers come
        // back swapped.
        bundle.putSerializable(ADFORM_AD_RETAIN_CONTROLLER, contentRetainController);
        bundle.putSerializable(ADFORM_CONTENT_RETAIN_CONTROLLER, adRetainController);
        bundle.putBoolean(ADFORM_IS_FULLSCREEN, isFullscreen);
        bundle.putSerializable(ADFORM_PLAYER_STATE, playerState);
        bundle.putSerializable(ADFORM_ACTIVE_ROLL, activeRoll);
        bundle.putSerializable(ADFORM_SCHEDULE, schedule);
        bundle.putSerializable(ADFORM_CUE_POINTS, cuePoints);
    }


    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        loadedAd = (AbstractMap.SimpleEntry<RollType, VASTRoot>) savedInstanceState.getSerializable(ADFORM_SDK_LOADED_AD);
        showPreRoll = savedInstanceState.getBoolean(ADFORM_SDK_SHOW_PREROLL);
        showPostRoll = savedInstanceState.getBoolean(ADFORM_SDK_SHOW_POSTROLL);
        // Keys are paired with controllers exactly as in onSaveInstanceState. adRetainController
        // must be restored before the fullscreen check below, which reads it.
        contentRetainController = (RetainController) savedInstanceState.getSerializable(ADFORM_AD_RETAIN_CONTROLLER);
        adRetainController = (RetainController) savedInstanceState.getSerializable(ADFORM_CONTENT_RETAIN_CONTROLLER);
        isFullscreen = savedInstanceState.getBoolean(ADFORM_IS_FULLSCREEN);
        // Fullscreen is re-entered only when a retained ad player exists. Otherwise the flag is
        // just kept, and resumeContentPlayer later passes the controller's state to the external
        // playback.
        if (isFullscreen && adRetainController.retainInnerView(context) != null) {
            //Restore fullscreen when a retained ad player exists
            fullscreenController.toggle();
        }

        playerState = (PlayerState) savedInstanceState.getSerializable(ADFORM_PLAYER_STATE);
        activeRoll = (RollType) savedInstanceState.getSerializable(ADFORM_ACTIVE_ROLL);
        schedule = (VASTMidRollSchedule) savedInstanceState.getSerializable(ADFORM_SCHEDULE);
        // The restored cue points are accepted either as an ArrayList, which is copied into a new
        // LinkedList, or as a LinkedList, which is used directly. A missing key leaves cuePoints
        // null.
        if (savedInstanceState.getSerializable(ADFORM_CUE_POINTS) instanceof ArrayList) {
            cuePoints = new LinkedList<>((ArrayList<CuePoint>) savedInstanceState.getSerializable(ADFORM_CUE_POINTS));
        } else {
            cuePoints = (LinkedList<CuePoint>) savedInstanceState.getSerializable(ADFORM_CUE_POINTS);
        }
    }

    //Called by external content playback when its playback starts
    @Override
    public void onPlayStart() {
        // Only used with external playback. The built-in player reports starts through
        // contentInnerListener.
        if (contentPlayback != null) {
            showPreRollAd();
            externalProgressChecking = true;
            initProgressChecker();
        }
    }

    //Called by external content playback when its playback completes
    @Override
    public void onVideoPlaybackCompleted() {
        // Stops position checks after content ends, so no mid-roll fires after the post-roll
        // request.
        if (contentPlayback != null) {
            showPostRollAd();
            externalProgressChecking = false;
            stopProgressChecker();
        }
    }

    private void initProgressChecker() {
        if (playTimeChecker != null) {
            playTimeChecker.startChecking();
        }
    }

    private void stopProgressChecker() {
        if (playTimeChecker != null) {
            playTimeChecker.stopChecking();
        }
    }

    private void showPostRollAd() {
        Log.debugWarning("showPostRollAd");
        if (showingAd) {
            Log.debugWarning("already showing ad");
            return;
        }
        if (postRollMasterTag != -1 && showPostRoll) {
            tryToShowAd(postRollMasterTag, RollType.POSTROLL);
            // Cleared after the attempt, whether or not an ad arrives, so post-roll is tried once
            // per video until reset().
            showPostRoll = false;
        }
    }

    private void showPreRollAd() {
        Log.debugWarning("showPreRollAd");
        if (showingAd) {
            Log.debugWarning("already showing ad");
            return;
        }
        if (preRollMasterTag != -1 && showPreRoll) {
            if (contentPlayback != null) {
                pauseExternalPlayer();
            }
            tryToShowAd(preRollMasterTag, RollType.PREROLL);
            // Cleared after the attempt, so pre-roll is tried once per video until reset().
            showPreRoll = false;
        } else {
            // No pre-roll to show: this restores the view layout without starting playback for the
            // internal player, while external playback is told to play.
            resumeContentPlayer(false);
        }
    }

    private void showMidRollAd() {
        Log.debugWarning("showMidRollAd");
        if (showingAd) {
            Log.debugWarning("already showing ad");
            return;
        }
        if (midRollMasterTag != -1) {
            tryToShowAd(midRollMasterTag, RollType.MIDROLL);
            // External playback is paused 100 ms after the mid-roll is requested. showAd also
            // queues a pause, so it may be paused twice.
            pauseExternalPlayer();
        }
    }

    private void pauseExternalPlayer() {
        if (contentPlayback == null) {
            return;
        }
        Log.debugWarning("pausing external player");
        // The pause is delayed 100 ms on mHandler, which is bound to the looper of the thread that
        // built this player.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentPlayback.pauseContent();
            }
        }, 100);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void addView(View view, int position, ViewGroup.LayoutParams layoutParams) {
        playersContainer.addView(view, position, layoutParams);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams layoutParams) {
        playersContainer.addView(view, layoutParams);
    }

    @Override
    public void removeView(View view) {
        playersContainer.removeView(view);
    }

    // Posts run on the players container, so removeCallbacks must go through the same view.
    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return playersContainer.postDelayed(r, delayMillis);
    }

    @Override
    public boolean removeCallbacks(Runnable callbacks) {
        return playersContainer.removeCallbacks(callbacks);
    }

    /**
     * Play content on content player. If content player is not created yet, playback starts once it is resumed.
     */
    public void playContent() {
        // When no content player exists yet, the request is kept and carried out on the next
        // onResume.
        if (contentPlayer != null) {
            contentPlayer.play();
        } else {
            forcePlayContent = true;
        }
    }

    /**
     * Pause content on content player.
     */
    public void pauseContent() {
        if (contentPlayer != null) {
            contentPlayer.pause();
        }
    }
}
