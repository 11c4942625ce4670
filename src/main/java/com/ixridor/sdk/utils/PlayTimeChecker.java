/*
 * Polls playback position on a Handler every 350 ms and decides when to preload a post-roll or
 * mid-roll ad and when to start a mid-roll. A DataListener supplies the position, duration,
 * preload flag, mid-roll schedule and cue points. A RollPlayListener receives the preload requests
 * and the mid-roll trigger. startChecking must run first so the Handler exists, and each tick then
 * reposts itself until stopChecking clears the queue. mLoadedTimes keeps the second values already
 * preloaded, so a given second requests at most one preload, while the schedule records the
 * seconds already shown.
 */
package com.ixridor.sdk.utils;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixridor.sdk.entities.CuePoint;
import com.ixridor.sdk.entities.MidRollType;
import com.ixridor.sdk.entities.vast.VASTMidRollSchedule;
import com.ixridor.sdk.entities.vast.VASTOffset;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.pub.VideoPlayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class PlayTimeChecker {

    public static final int DELAY_MS = 350; //ms
    /**
     * Window in seconds before an ad point during which a preload is requested.
     */
    private final static long LOAD_THRESHOLD = 5; //5 sec.

    DataListener dataListener;
    private Handler handler;
    private RollPlayListener mRollPlayListener;
    /**
     * Shared by the post-roll check, which adds total-duration seconds, and the mid-roll check,
     * which adds show-time seconds. It is never cleared.
     */
    private ArrayList<Long> mLoadedTimes;
    private final Runnable checker = new Runnable() {
        @Override
        public void run() {
            if (dataListener != null) {
                long durationInMs = dataListener.getCurrentTimePosition();
                long totalDurationInMs = dataListener.getContentDuration();
                // Skips the tick while playback has not started or the duration is still unknown,
                // but still reschedules below.
                if (durationInMs > 0 && totalDurationInMs > 0) {
                    // Truncates toward zero, so 12,900 ms becomes 12 s.
                    long durationInSec = TimeUnit.SECONDS.convert(durationInMs, TimeUnit.MILLISECONDS);
                    long totalDurationInSec = TimeUnit.SECONDS.convert(totalDurationInMs, TimeUnit.MILLISECONDS);
                    //check post roll time
                    if (dataListener.isPreloadAds() && !mLoadedTimes.contains(totalDurationInSec)) {
                        // Seconds left until the end. With 60 s total, position 56 gives 4 and
                        // triggers a preload, while position 55 gives 5 and position 60 gives 0,
                        // and neither passes.
                        long pointTime = totalDurationInSec - durationInSec;
                        if (pointTime < LOAD_THRESHOLD && (pointTime > 0)) {
                            mLoadedTimes.add(totalDurationInSec);
                            mRollPlayListener.preloadAd(VideoPlayer.RollType.POSTROLL);
                        }
                    }
                    //validate vast offsets
                    VASTMidRollSchedule vastMidRollSchedule = dataListener.getSchedule();
                    if (vastMidRollSchedule != null) {
                        if (timeHasComeToShowMidRollAd(vastMidRollSchedule, durationInSec, totalDurationInSec)) {
                            if (mRollPlayListener != null)
                                mRollPlayListener.playMidRoll();
                        }
                    }
                }

            }
            // Clears any pending tick before reposting, so only one checker is ever queued.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(checker, DELAY_MS);
        }
    };

    public PlayTimeChecker() {
        mLoadedTimes = new ArrayList<>();
    }

    public void startChecking() {
        Log.debugWarning();
        if (handler == null) {
            // Created lazily on the calling thread, so ticks run on that thread's Looper.
            handler = new Handler();
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(checker, DELAY_MS);
    }

    public void stopChecking() {
        Log.debugWarning();
        if (handler != null) {
            // Keeps the Handler so a later startChecking reuses it.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }


    public void setRollPlayListener(RollPlayListener rollPlayListener) {
        mRollPlayListener = rollPlayListener;
    }

    /**
     * Walks the offsets, converts each to a show second, requests a mid-roll preload when one is
     * under 5 s away, and returns true for the first unshown offset equal to the current second,
     * marking it shown. A NumberFormatException ends the walk with false.
     */
    boolean timeHasComeToShowMidRollAd(@Nullable VASTMidRollSchedule vastMidRollSchedule, long durationInSec, long totalDurationInSec) {
        if (vastMidRollSchedule == null) {
            return false;
        }
        boolean midRollVideoPlay = false;
        for (VASTOffset offset : vastMidRollSchedule.getOffsets().getOffsets()) {
            long showTime;
            String typeStr = vastMidRollSchedule.getType().getValue();
            MidRollType type = MidRollType.parse(typeStr);
            try {
                showTime = prepareShowTimeByOffset(type, offset.getValue(), durationInSec, totalDurationInSec);

            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
            // -1 means this offset has no show time at the current tick.
            if (showTime == -1) {
                continue;
            }
            //check preloading time
            long pointTime = showTime - durationInSec;
            if (dataListener != null && dataListener.isPreloadAds() && !vastMidRollSchedule.isAlreadyShown(showTime)) {
                if (pointTime < LOAD_THRESHOLD && (pointTime > 0)) {
                    if (!mLoadedTimes.contains(showTime)) {
                        mLoadedTimes.add(showTime);
                        mRollPlayListener.preloadAd(VideoPlayer.RollType.MIDROLL);
                    }
                }
            }
            // Matches on exact seconds. Since a second spans about three 350 ms ticks, the
            // shown-time record keeps the mid-roll from firing more than once.
            if (!vastMidRollSchedule.isAlreadyShown(showTime) && durationInSec == showTime) {
                midRollVideoPlay = true;
                vastMidRollSchedule.addShownTime(showTime);
                break;
            }
        }

        return midRollVideoPlay;
    }

    /**
     * Returns the second at which this offset's ad is due, or -1. FIXED returns the offset itself.
     * EVERY_X_SECONDS with offset 30 returns 60 at second 60 and -1 at second 61. CUE_POINT
     * matches the cue identifier to the offset. EVERY_X_CUE_POINTS takes list positions 0, offset,
     * 2×offset and so on.
     */
    private long prepareShowTimeByOffset(MidRollType type, Integer offset, long durationInSec, long totalDurationInSec) throws NumberFormatException {
        long showTime = -1;
        if (type == null || offset == null) {
            return showTime;
        }
        switch (type) {
            case FIXED:
                return showTime = Long.valueOf(offset);
            case EVERY_X_SECONDS:
                long time = Long.valueOf(offset);
                if (durationInSec > 0) {
                    long remainder = durationInSec % time;
                    if (remainder == 0) {
                        showTime = durationInSec;
                    }
                }
                return showTime;
            case PERCENTAGE:
                // Integer division truncates: 45 s at 33% gives 1485 / 100 = 14.
                return showTime = totalDurationInSec * offset / 100;
            case CUE_POINT: {
                LinkedList<CuePoint> cuePoints = getCuePoints();
                if (cuePoints == null) {
                    return showTime;
                }
                for (CuePoint cuePoint : cuePoints) {
                    if (offset.intValue() == cuePoint.getIdentifier() && cuePoint.getValue() == durationInSec) {
                        return showTime = cuePoint.getValue();
                    }
                }
                return showTime;
            }
            case EVERY_X_CUE_POINTS: {
                LinkedList<CuePoint> cuePoints = getCuePoints();
                if (cuePoints == null) {
                    return showTime;
                }
                int i = 0;
                for (CuePoint cuePoint : cuePoints) {
                    int remainder = i % offset;
                    if (remainder == 0 && cuePoint.getValue() == durationInSec) {
                        return showTime = cuePoint.getValue();
                    }
                    i++;
                }
                return showTime;
            }
            default:
                return showTime;
        }
    }

    @NonNull
    private LinkedList<CuePoint> getCuePoints() {
        return dataListener.getCuePoints();
    }


    /**
     * Times are in milliseconds, as the checker converts them to seconds.
     */
    public interface DataListener {
        long getCurrentTimePosition();

        long getContentDuration();

        boolean isPreloadAds();

        @Nullable
        VASTMidRollSchedule getSchedule();

        LinkedList<CuePoint> getCuePoints();
    }

    /**
     * Callbacks fired from the polling Handler's thread.
     */
    public interface RollPlayListener {
        void playMidRoll();

        void preloadAd(VideoPlayer.RollType rollType);

    }
}
