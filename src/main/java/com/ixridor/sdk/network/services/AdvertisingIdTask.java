/*
 * Looks up the device ID property on a background thread with AsyncTask and hands the result to a
 * Listener on the main thread. The running flag is raised in onPreExecute and lowered in whichever
 * of onPostExecute or onCancelled ends the task.
 */
package com.ixridor.sdk.network.services;

import android.content.Context;
import android.os.AsyncTask;

import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;

public class AdvertisingIdTask extends AsyncTask<Object, Integer, MraidDeviceIdProperty> {

    private Listener listener;
    private Context context;
    private boolean running = false;

    public AdvertisingIdTask(Context context, Listener listener) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }
        // Keeping the application context avoids holding on to a caller such as an Activity while
        // the lookup runs.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (context == null) {
            cancel(true);
        }

        running = true;
    }

    @Override
    protected MraidDeviceIdProperty doInBackground(Object... params) {
        return MraidDeviceIdProperty.createWithDeviceId(context);
    }

    @Override
    protected void onPostExecute(MraidDeviceIdProperty advertisingId) {
        super.onPostExecute(advertisingId);

        running = false;

        if (isCancelled()) {
            return;
        }

        if (listener == null) {
            return;
        }

        listener.onFinish(advertisingId);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        running = false;

        if (listener == null) {
            return;
        }

        // A cancelled task still reports to the listener, passing null instead of a property.
        listener.onFinish(null);
    }

    public boolean isRunning() {
        return running;
    }

    public interface Listener {
        void onFinish(MraidDeviceIdProperty advertisingId);
    }
}
