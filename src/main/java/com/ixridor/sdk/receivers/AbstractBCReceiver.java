package com.ixridor.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the SDK's command broadcasts between AdActivity and the ad views. A command intent
 * carries its action (the receiver's IDENTIFIER), a command code, and, once passed through
 * {@link #create}, the unique id of the view it is meant for under BC_VIEW_ID. Subclasses decode
 * the code and pick their listener by that id.
 */
public abstract class AbstractBCReceiver extends BroadcastReceiver {

    public static final String BC_VIEW_ID = "BC_VIEW_ID";
    public static final String BC_COMMAND = "BC_COMMAND";

    /**
     * @param command the code the intent carries, 0 when it carries none
     * @param data    the intent's extras
     */
    protected abstract void onBaseCommand(int command, Bundle data);

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras carries no command.
        if (extras == null) {
            return;
        }
        onBaseCommand(extras.getInt(BC_COMMAND, 0), extras);
    }

    /**
     * Addresses a command intent to the view with the given unique id.
     *
     * @return the same intent
     */
    public static Intent create(String uniqueId, Intent commandIntent) {
        commandIntent.putExtra(BC_VIEW_ID, uniqueId);
        return commandIntent;
    }

    protected static Intent createCommandIntent(String identifier, int command) {
        Intent intent = new Intent(identifier);
        intent.putExtra(BC_COMMAND, command);
        return intent;
    }
}
