/*
 * Checks that InterstitialBCReceiver passes a broadcast only to the listener whose unique id the
 * intent names. Two receivers, with listeners "view-a" and "view-b", are registered for the same
 * IDENTIFIER action, so both receive every broadcast. Each intent built by create carries a target
 * id and a command, here an error with a message or a finish. Only the matching listener may
 * record it, so a command that reaches the wrong listener shows up as an extra entry in the other
 * list.
 */
package com.ixridor.sdk.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialBCReceiverTest {

    /** A command AdActivity's side broadcasts reaches only the listener whose unique id it names. */
    @Test
    public void broadcastReachesOnlyTheListenerItNames() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heardByA = new ArrayList<>();
        List<String> heardByB = new ArrayList<>();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; Android requires an exported
        // flag for receivers registered at runtime on recent targets.
        context.registerReceiver(new InterstitialBCReceiver(recorder("view-a", heardByA)),
                new IntentFilter(InterstitialBCReceiver.IDENTIFIER), Context.RECEIVER_NOT_EXPORTED);
        context.registerReceiver(new InterstitialBCReceiver(recorder("view-b", heardByB)),
                new IntentFilter(InterstitialBCReceiver.IDENTIFIER), Context.RECEIVER_NOT_EXPORTED);

        // As InterstitialActivityController builds them and AdActivity sends them.
        sendAsAdActivity(context, InterstitialBCReceiver.create("view-b", InterstitialBCReceiver.commandError("no fill")));
        // Each list must end with exactly one entry, so the command for view-a reaching view-b, or
        // the reverse, fails the assertions.
        sendAsAdActivity(context, InterstitialBCReceiver.create("view-a", InterstitialBCReceiver.commandFinish()));

        assertEquals(Arrays.asList("finish"), heardByA);
        assertEquals(Arrays.asList("error:no fill"), heardByB);
    }

    private static void sendAsAdActivity(Context context, Intent intent) {
        // Setting the package makes the broadcast explicit to this app, which matches the
        // not-exported registration.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // The broadcast is delivered through the main looper, so draining it runs both receivers
        // before the next send.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each callback appends its own label, and errors append "error:" plus the message, so the
     * assertions can tell which listener got which command.
     */
    private static InterstitialBCReceiver.Listener recorder(final String uniqueId, final List<String> heard) {
        return new InterstitialBCReceiver.Listener() {
            @Override
            public void onInterstitialStart() {
                heard.add("start");
            }

            @Override
            public void onInterstitialFinish() {
                heard.add("finish");
            }

            @Override
            public void onInterstitialError(String message) {
                heard.add("error:" + message);
            }

            @Override
            public String getUniqueId() {
                return uniqueId;
            }

            @Override
            public void onInterstitialClick() {
                heard.add("click");
            }

            @Override
            public void onInterstitialLeft() {
                heard.add("left");
            }
        };
    }
}
