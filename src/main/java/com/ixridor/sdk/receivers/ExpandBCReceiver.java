/*
 * Turns command intents into callbacks on one listener for expand events, and builds those
 * intents. The static command methods put a command code into an intent created under IDENTIFIER,
 * and for start and finish they also add an expand type. onBaseCommand reads the code back and
 * checks that the intent's BC_VIEW_ID matches the listener's unique id. It then calls the matching
 * listener method; setListener can swap the listener at any time.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

import com.ixridor.sdk.network.entities.AdformEnum;

public class ExpandBCReceiver extends AbstractBCReceiver {

    public interface Listener {
        void onExpandStart(AdformEnum.ExpandType expandType);

        void onExpandFinish(AdformEnum.ExpandType expandType);

        String getUniqueId();

        void onClick();

        void onLeft();
    }

    static public final String IDENTIFIER = "com.ixridor.app.EXPAND_ONE_RECEIVER";

    private Listener mListener;

    /**
     * The listener may be null; onBaseCommand then drops every command until setListener supplies
     * one.
     */
    public ExpandBCReceiver(Listener listener) {
        mListener = listener;
    }


    @Override
    protected void onBaseCommand(int command, Bundle data) {
        if (mListener == null) {
            return;
        }
        // Only the view whose unique id equals BC_VIEW_ID reacts, so several expandable views can
        // share one receiver identifier.
        if (data.getString("BC_VIEW_ID").equals(mListener.getUniqueId())) {

            switch (Command.parseType(command)) {
                case START:
                    // A missing EXPAND_TYPE extra reads as -1 and is handed to
                    // ExpandType.parseType unchanged.
                    mListener.onExpandStart(AdformEnum.ExpandType.parseType(data.getInt("EXPAND_TYPE", -1)));
                    break;
                case FINISH:
                    mListener.onExpandFinish(AdformEnum.ExpandType.parseType(data.getInt("EXPAND_TYPE", -1)));
                    break;
                case CLICK:
                    mListener.onClick();
                    break;
                case LEFT:
                    mListener.onLeft();
                    break;
                default:
                    break;
            }
        }
    }

    public static Intent commandFinish(AdformEnum.ExpandType expandType) {
        Intent intent = createCommandIntent(IDENTIFIER, Command.FINISH.getValue());
        intent.putExtra("EXPAND_TYPE", expandType.getValue());
        return intent;
    }

    public static Intent commandStart(AdformEnum.ExpandType expandType) {
        Intent intent = createCommandIntent(IDENTIFIER, Command.START.getValue());
        intent.putExtra("EXPAND_TYPE", expandType.getValue());
        return intent;
    }

    public static Intent commandLeft() {
        return createCommandIntent(IDENTIFIER, Command.LEFT.getValue());
    }

    public static Intent commandClick() {
        return createCommandIntent(IDENTIFIER, Command.CLICK.getValue());
    }

    /**
     * Codes here differ from InterstitialBCReceiver.Command: 3 is CLICK here but ERROR there, so
     * an intent built by one class must be read by the same class.
     */
    public enum Command {
        UNDEFINED(0),
        START(1),
        FINISH(2),
        CLICK(3),
        LEFT(4);

        private int value;

        Command(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code outside 1 to 4, including 0, maps to UNDEFINED, which onBaseCommand ignores.
         */
        public static Command parseType(int value) {
            switch (value) {
                case 1:
                    return START;
                case 2:
                    return FINISH;
                case 3:
                    return CLICK;
                case 4:
                    return LEFT;
                default:
                    return UNDEFINED;
            }
        }
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }
}
