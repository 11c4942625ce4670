/*
 * Carries interstitial lifecycle events as command intents and dispatches them to two kinds of
 * listener. The static command methods build intents under IDENTIFIER with a command code, and
 * commandError also adds a message. onBaseCommand first tells the older InterstitialBCListener
 * about start and finish for any view. If a Listener is set, it then forwards start, finish,
 * click, left and error, but only when the intent's BC_VIEW_ID matches that listener's unique id.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

public class InterstitialBCReceiver extends AbstractBCReceiver {

    public interface Listener {
        public void onInterstitialStart();

        public void onInterstitialFinish();


        public void onInterstitialError(String message);

        public String getUniqueId();

        void onInterstitialClick();

        void onInterstitialLeft();
    }

    static public final String IDENTIFIER = "com.ixridor.app.INTERSTITIAL_RECEIVER";
    /**
     * Extra key under which commandError stores the message and onBaseCommand reads it back.
     */
    static public final String ERROR_MESSAGE = "ERROR_MESSAGE";

    /**
     * Listener of the older views. It names no unique id, so it hears every interstitial's start
     * and end.
     */
    public interface InterstitialBCListener {
        void onInterstitialStart();

        void onInterstitialEnd();
    }

    private Listener listener;

    private InterstitialBCListener interstitialBCListener;

    /**
     * Each constructor sets one listener kind and leaves the other null; setListener can add a
     * Listener to a receiver built for the older listener, and then both are served.
     */
    public InterstitialBCReceiver(Listener listener) {
        this.listener = listener;
    }

    public InterstitialBCReceiver(InterstitialBCListener interstitialBCListener) {
        this.interstitialBCListener = interstitialBCListener;
    }

    @Override
    protected void onBaseCommand(int command, Bundle data) {
        // The older listener is handled before the id check and without it, and only START and
        // FINISH reach it; click, left and error codes are ignored for it.
        if (interstitialBCListener != null) {
            switch (Command.parseType(command)) {
                case START:
                    interstitialBCListener.onInterstitialStart();
                    break;
                case FINISH:
                    interstitialBCListener.onInterstitialEnd();
                    break;
                default:
                    break;
            }
        }
        // Returning here skips only the id-matched dispatch; the older listener above has already
        // been called.
        if (listener == null){
            return;
        }
        if (data.getString("BC_VIEW_ID").equals(listener.getUniqueId())) {
            switch (Command.parseType(command)) {
                case START:
                    listener.onInterstitialStart();
                    break;
                case FINISH:
                    listener.onInterstitialFinish();
                    break;
                case CLICK:
                    listener.onInterstitialClick();
                    break;
                case LEFT:
                    listener.onInterstitialLeft();
                    break;
                case ERROR:
                    // The message is whatever commandError stored under ERROR_MESSAGE, so it is
                    // null if the sender passed null.
                    listener.onInterstitialError(data.getString(ERROR_MESSAGE));
                    break;
                default:
                    break;
            }
        }
    }

    public static Intent commandStart() {
        return createCommandIntent(IDENTIFIER, Command.START.getValue());
    }

    public static Intent commandFinish() {
        return createCommandIntent(IDENTIFIER, Command.FINISH.getValue());
    }

    public static Intent commandClick() {
        return createCommandIntent(IDENTIFIER, Command.CLICK.getValue());
    }

    public static Intent commandLeft() {
        return createCommandIntent(IDENTIFIER, Command.LEFT.getValue());
    }

    public static Intent commandError(String message) {
        Intent intent = createCommandIntent(IDENTIFIER, Command.ERROR.getValue());
        intent.putExtra(ERROR_MESSAGE, message);
        return intent;
    }

    /**
     * Code 3 means ERROR here, so CLICK and LEFT are 4 and 5, one higher than in the expand
     * receiver.
     */
    public enum Command {
        UNDEFINED(0),
        START(1),
        FINISH(2),
        ERROR(3),
        CLICK(4),
        LEFT(5);

        private int value;

        private Command(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Command parseType(int type) {
            switch (type) {
                case 1:
                    return START;
                case 2:
                    return FINISH;
                case 3:
                    return ERROR;
                case 4:
                    return CLICK;
                case 5:
                    return LEFT;
                default:
                    return UNDEFINED;
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
