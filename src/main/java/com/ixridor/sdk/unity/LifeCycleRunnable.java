/*
 * Carries one lifecycle event and the Ad captured when it was created. On run it logs the event,
 * then forwards it to that ad as onResume, onPause or destroy. With a null ad, the run only logs,
 * which is what happens to events sent before setup.
 */
package com.ixridor.sdk.unity;

import com.ixridor.sdk.interfaces.Ad;
import com.ixridor.sdk.network.utils.Log;

public class LifeCycleRunnable implements Runnable {

    private LifeCycleEvent lifeCycleEvent;
    private Ad ad;

    public LifeCycleRunnable(LifeCycleEvent lifeCycleEvent, Ad ad) {
        this.lifeCycleEvent = lifeCycleEvent;
        this.ad = ad;
    }

    @Override
    public void run() {
        switch (lifeCycleEvent) {
            case RESUME:
                Log.debugWarning("onResume");
                if (this.ad != null) {
                    this.ad.onResume();
                }
                break;
            case PAUSE:
                Log.debugWarning("onPause");
                if (this.ad != null) {
                    this.ad.onPause();
                }
                break;
            case DESTROY:
                Log.debugWarning("destroy");
                if (this.ad != null) {
                    this.ad.destroy();
                }
                break;
        }
    }

    public enum LifeCycleEvent {
        RESUME,
        PAUSE,
        DESTROY
    }
}
