/*
 * Runs a java.util.Timer that calls the listener once a second, starting immediately, while the
 * state is PLAYING. Any other state, or destroy(), cancels the timer.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.controllers.MediaPlayerController.MPState;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerSeekUpdater {
	private Timer updateTimer;
	private Listener listener;
	MPState state;

	public MediaPlayerSeekUpdater(Listener listener){
		this.listener = listener;
	}

	public void setState(MPState state){
		if(state == MPState.PLAYING){
			updateTimer = new Timer();
			updateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// A tick that runs after the timer was cancelled and cleared does nothing.
					if(updateTimer == null) return;
					if(listener != null) listener.onSeekUpdate();
				}
			}, 0, 1000);
		}
		else{
			if(updateTimer != null){
				updateTimer.cancel();
				updateTimer = null;
			}
		}
	}

	public void destroy(){
		if(updateTimer != null){
			updateTimer.cancel();
			updateTimer = null;
		}
	}

	public interface Listener{
		void onSeekUpdate();
	}
}
