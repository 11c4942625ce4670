package com.ixridor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixridor.sdk.entities.CuePoint;
import com.ixridor.sdk.entities.vast.VASTMidRollSchedule;
import com.ixridor.sdk.entities.vast.VASTMidRollType;
import com.ixridor.sdk.entities.vast.VASTOffset;
import com.ixridor.sdk.entities.vast.VASTOffsets;
import com.ixridor.sdk.pub.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * When a mid-roll schedule's offsets say a mid-roll is due, for each way of reading them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeCheckerTest {

    private final PlayTimeChecker checker = new PlayTimeChecker();
    private final LinkedList<CuePoint> cuePoints = new LinkedList<>();
    private final List<VideoPlayer.RollType> preloads = new ArrayList<>();
    private boolean preload;

    public PlayTimeCheckerTest() {
        checker.setDataListener(new PlayTimeChecker.DataListener() {
            @Override public long getCurrentTimePosition() { return 0; }
            @Override public long getContentDuration() { return 0; }
            @Override public boolean isPreloadAds() { return preload; }
            @Override public VASTMidRollSchedule getSchedule() { return null; }
            @Override public LinkedList<CuePoint> getCuePoints() { return cuePoints; }
        });
        checker.setRollPlayListener(new PlayTimeChecker.RollPlayListener() {
            @Override public void playMidRoll() { }
            @Override public void preloadAd(VideoPlayer.RollType rollType) { preloads.add(rollType); }
        });
    }

    /** A fixed second is due once; a second played again does not show it again. */
    @Test
    public void fixedSecondIsDueOnce() {
        VASTMidRollSchedule schedule = schedule("fixed", "10");
        assertFalse(checker.timeHasComeToShowMidRollAd(schedule, 9, 100));
        assertTrue(checker.timeHasComeToShowMidRollAd(schedule, 10, 100));
        assertFalse(checker.timeHasComeToShowMidRollAd(schedule, 10, 100));
    }

    @Test
    public void repeatsEveryGivenSeconds() {
        VASTMidRollSchedule schedule = schedule("everyXSeconds", "30");
        assertTrue(checker.timeHasComeToShowMidRollAd(schedule, 30, 100));
        assertFalse(checker.timeHasComeToShowMidRollAd(schedule, 45, 100));
        assertTrue(checker.timeHasComeToShowMidRollAd(schedule, 60, 100));
    }

    /** Percentages of the content's length, in whole seconds: 25 % of 201 s is second 50. */
    @Test
    public void percentageOfContentLength() {
        VASTMidRollSchedule schedule = schedule("percentage", "25");
        assertFalse(checker.timeHasComeToShowMidRollAd(schedule, 49, 201));
        assertTrue(checker.timeHasComeToShowMidRollAd(schedule, 50, 201));
    }

    /** Every second cue point in list order, starting with the first. */
    @Test
    public void everyGivenCuePoint() {
        cuePoints.add(new CuePoint(1, 10));
        cuePoints.add(new CuePoint(2, 20));
        cuePoints.add(new CuePoint(3, 30));
        VASTMidRollSchedule schedule = schedule("everyXCuePoints", "2");
        assertTrue(checker.timeHasComeToShowMidRollAd(schedule, 10, 100));
        assertFalse(checker.timeHasComeToShowMidRollAd(schedule, 20, 100));
        assertTrue(checker.timeHasComeToShowMidRollAd(schedule, 30, 100));
    }

    /** With preloading on, the mid-roll is loaded once within the 5 s before it is due. */
    @Test
    public void preloadsShortlyBeforeDue() {
        preload = true;
        VASTMidRollSchedule schedule = schedule("fixed", "10");
        checker.timeHasComeToShowMidRollAd(schedule, 4, 100);
        checker.timeHasComeToShowMidRollAd(schedule, 6, 100);
        checker.timeHasComeToShowMidRollAd(schedule, 8, 100);
        assertEquals(List.of(VideoPlayer.RollType.MIDROLL), preloads);
    }

    private static VASTMidRollSchedule schedule(String type, String... offsets) {
        VASTMidRollType midRollType = new VASTMidRollType();
        midRollType.setValue(type);
        ArrayList<VASTOffset> offsetList = new ArrayList<>();
        for (String offset : offsets) offsetList.add(new VASTOffset(offset));
        VASTOffsets vastOffsets = new VASTOffsets();
        vastOffsets.setOffsets(offsetList);
        VASTMidRollSchedule schedule = new VASTMidRollSchedule();
        schedule.setType(midRollType);
        schedule.setOffsets(vastOffsets);
        return schedule;
    }
}
