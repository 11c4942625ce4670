package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

import com.ixridor.sdk.entities.ViewCoords;

/**
 * Receiver of general AdActivity commands: a view reports where its background banner now lies
 * on screen, addressed to the activity by unique id.
 */
public class GeneralActivityReceiver extends AbstractBCReceiver {

    public static final String IDENTIFIER = "com.ixridor.app.GENERAL_ACTIVITY_RECEIVER";
    public static final String BACKGROUND_POSITION = "BACKGROUND_POSITION";

    /**
     * Supported commands
     */
    public enum Command {
        UNDEFINED(0), BACKGROUND_POSITION(1);

        private int value;

        Command(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Interface for the activity side to say which broadcasts are its own.
     */
    public interface GeneralActivityBCListener {
        String getUniqueId();
    }

    private GeneralActivityBCListener mListener;

    public GeneralActivityReceiver(GeneralActivityBCListener listener) {
        this.mListener = listener;
    }

    /**
     * The activity's listener names only its id and has no callback for a command, so commands
     * are received and dropped.
     */
    @Override
    protected void onBaseCommand(int command, Bundle extras) {
    }

    public static Intent commandBackgroundPosition(ViewCoords viewCoords) {
        Intent intent = createCommandIntent(IDENTIFIER, Command.BACKGROUND_POSITION.getValue());
        intent.putExtra(BACKGROUND_POSITION, viewCoords);
        return intent;
    }
}
