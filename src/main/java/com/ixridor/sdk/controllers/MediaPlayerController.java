/*
 * Wraps an Android MediaPlayer for one media object and keeps its own MPState, since the player
 * exposes no readable state. prepare() builds a player and starts loading it asynchronously. After
 * that, the prepared callback, play(), pause(), surface events and destroy() move the state. Every
 * change passes through setState(), which notifies the listener and starts or stops the
 * once-a-second progress timer. A play request is remembered in forcePlay, so playback begins once
 * both the prepared player and the surface exist, whichever comes last. Transient fields are not
 * written when the controller is serialized.
 */
package com.ixridor.sdk.controllers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.entities.VASTMediaObject;
import com.ixridor.sdk.network.utils.Log;

import java.io.IOException;
import java.io.Serializable;

public class MediaPlayerController implements Serializable, Comparable<MediaPlayerController>{
	public static final boolean DEBUG = false;

	VASTMediaObject mediaObject;
	MPState state = MPState.IDLE;
	transient MediaPlayer mediaPlayer;
	transient Listener listener;
	transient SurfaceListener surfaceListener;
	final transient MediaPlayerSeekUpdater seekUpdater;

	public MediaPlayerController(){
		// Field initializers run before the constructor body, so seekUpdateListener, though
		// declared further down, is already set when it is passed here.
		this.seekUpdater = new MediaPlayerSeekUpdater(seekUpdateListener);
	}

	public void prepare(VASTMediaObject mediaObject){
		// A null object is ignored, and any current media and player are kept.
		if(mediaObject == null) return;

		// createMediaPlayer reads this field, so it must be assigned before the call. A failed
		// creation leaves mediaPlayer null and the state ERROR.
		this.mediaObject = mediaObject;
		this.mediaPlayer = createMediaPlayer();
	}

	public void pause(){
		// Clearing the pending play stops a player that is still preparing from starting once it
		// is ready. A PREPARING player cannot be paused yet, so nothing else changes for it.
		forcePlay = false;
		if(mediaPlayer == null) return;
		if(state == MPState.PREPARING) return;

		if(state == MPState.PLAYING) mediaPlayer.pause();
		mediaPlayer.setDisplay(null);
		setState(MPState.PAUSED);
	}

	public void play(){
		// Set before the checks, so a play() that cannot start now is carried out later by
		// onPrepared or by the next surface CREATED event.
		forcePlay = true;
		if(mediaPlayer == null) return;

		// Only a PAUSED or PREPARED player can start; in any other state the call just records
		// forcePlay.
		if(state != MPState.PAUSED && state != MPState.PREPARED) return;
		// surfaceListener must already be set, because it is read without a null check. Without a
		// created surface, the start waits for onSurfaceStateChange(CREATED).
		if(surfaceListener.getSurfaceState() != SurfaceState.CREATED) return;

		// The display is attached again before start(), because pause() detached it.
		mediaPlayer.setDisplay(surfaceListener.getSurfaceHolder());
		mediaPlayer.start();
		freezed = false;
		setState(MPState.PLAYING);
	}

	/**
	 * Holds playback while an ad takes its place: pauses and keeps the player and its position, so
	 * a later play() resumes from there. A player still preparing only loses its pending play, as
	 * it cannot be paused yet. The flag stays until playback starts again.
	 */
	public void freeze(){
		if(mediaPlayer == null) return;
		if(state == MPState.PREPARING) forcePlay = false;
		else pause();
		freezed = true;
	}

	public boolean isFreezed(){
		return freezed;
	}

	/**
	 * @return playback position in ms, or -1 while no prepared player exists
	 */
	public long getCurrentTimePosition(){
		if(!hasPreparedPlayer()) return -1;
		return mediaPlayer.getCurrentPosition();
	}

	/**
	 * @return media duration in ms, or -1 while no prepared player exists
	 */
	public long getDuration(){
		if(!hasPreparedPlayer()) return -1;
		return mediaPlayer.getDuration();
	}

	private boolean hasPreparedPlayer(){
		return mediaPlayer != null && (state == MPState.PREPARED || state == MPState.PLAYING || state == MPState.PAUSED);
	}

	/**
	 * Takes a percentage of the duration, e.g. 50 of 30000 ms seeks to 15000 ms. Zero seeks in any
	 * state except PREPARING; other values seek only while PLAYING.
	 */
	public void changeProgress(int percents){
		if(mediaPlayer == null) return;

		// Integer arithmetic truncates: 33 percent of 1001 ms is 33033 / 100 = 330 ms.
		if(percents == 0){ if(state != MPState.PREPARING) mediaPlayer.seekTo(0); }
		else if(state == MPState.PLAYING) mediaPlayer.seekTo((mediaPlayer.getDuration() * percents) / 100);
	}

	public void destroy(){
		if(mediaPlayer != null){
			// The timer is stopped before the release, and the tick code also copies and
			// null-checks the player.
			seekUpdater.destroy();
			mediaPlayer.setDisplay(null);
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			setState(MPState.PLAYBACK_COMPLETE);
		}
	}

	public void onResume(){

	}

	public void onPause(){

	}

	MediaPlayer createMediaPlayer(){
		// Releases any previous player and clears the field first, so the controller holds at most
		// one MediaPlayer.
		destroy();
		// PREPARING is set before loading starts; preparedListener later moves the state to
		// PREPARED.
		setState(MPState.PREPARING);
		MediaPlayer mediaPlayer = null;
		try {
			mediaPlayer = new MediaPlayer();
			// The current mute setting carries over to the new player.
			mediaPlayer.setVolume(vol, vol);
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The data source must be set before prepareAsync(). prepareAsync() returns at once
			// and reports later through preparedListener or errorListener.
			mediaPlayer.setDataSource(mediaObject.getUrl());
			mediaPlayer.setOnVideoSizeChangedListener(sizeChangeListener);
			mediaPlayer.prepareAsync();
			return mediaPlayer;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// A player created here but not configured is never stored in the field, so it is released
		// here.
		if(mediaPlayer != null) mediaPlayer.release();
		// Reached only after one of the exceptions above was caught; prepare() then stores the
		// null result.
		setState(MPState.ERROR);
		return null;
	}

	public void onSurfaceStateChange(SurfaceState surfaceState){
		switch(surfaceState){
			case CREATED:
				// A new surface reloads after ERROR or IDLE, and resumes a PAUSED or starts a
				// PREPARED player only if play was requested.
				switch(this.state){
					case IDLE:
					case ERROR:
						if(mediaObject != null){
							prepare(mediaObject);
						}
						break;

					case PREPARED:
						if(forcePlay) play();
						break;

					case PAUSED:
						if(forcePlay) play();
						break;

					default:break;
				}
				break;
			case DESTROYED:
				// Players that never reached a usable state are released. A PREPARED or PAUSED
				// player is kept for the next surface.
				switch(this.state){
					case IDLE:
					case ERROR:
					case PREPARING:
					case PLAYBACK_COMPLETE:
						// Destroying a PREPARING player leaves the state PLAYBACK_COMPLETE, and a
						// later CREATED event does not reload from that state.
						destroy();
						break;

					case PLAYING:
						pause();
						// pause() cleared forcePlay; setting it back makes the next CREATED event
						// resume playback.
						forcePlay = true;
						break;

					default:break;
				}
				break;
			default:break;
		}
	}

	public int getWidth() {
		// Returns 0 while no player exists; the player itself also reports 0 until the video size
		// is known.
		if(mediaPlayer == null) return 0;
		return mediaPlayer.getVideoWidth();
	}

	public int getHeight() {
		if(mediaPlayer == null) return 0;
		return mediaPlayer.getVideoHeight();
	}

	public MPState getState() {
		return this.state;
	}

	private void setState(MPState state){
		// Only real changes are applied, so the listener and the timer see each transition once.
		if(this.state != state){
			// The field is assigned before destroy(), so the setState call made inside destroy()
			// compares against ERROR.
			this.state = state;
			if(state == MPState.ERROR) destroy();
			if(listener != null) listener.onStateChange(state);
			// PLAYING starts the progress timer; any other state stops it.
			seekUpdater.setState(state);
			Log.debugError(DEBUG, "State:" + state.name());
		}
	}

	public VASTMediaObject getMediaObject() {
		return mediaObject;
	}

	public void setListener(Listener listener){
		this.listener = listener;
	}

	public void setSurfaceListener(SurfaceListener surfaceListener){
		this.surfaceListener = surfaceListener;
	}

	public interface Listener{
		void onStateChange(MPState state);
		void onTimerUpdate(long curPos, long duration);
		void onAudioUpdate(boolean state);
		void onVideoSizeUpdate(int width, int height);
	}

	public interface SurfaceListener{
		SurfaceState getSurfaceState();
		SurfaceHolder getSurfaceHolder();
		SurfaceView getSurfaceView();
	}

	/**
	 * Every controller compares equal to every other, so a priority queue of controllers has no
	 * content-based order among them.
	 */
	@Override
	public int compareTo(MediaPlayerController another){
		return 0;
	}

	/**
	 * True while a play request is outstanding. play() sets it; pause() clears it, and freeze()
	 * clears it during PREPARING.
	 */
	private boolean forcePlay;
	/**
	 * Set by freeze() and cleared only when play() actually starts playback.
	 */
	private boolean freezed;

	public enum MPState{
		ERROR(-1),
		IDLE(0),
		PREPARING(1),
		PREPARED(2),
		PLAYING(3),
		PAUSED(4),
		PLAYBACK_COMPLETE(5);

		private MPState(int value){
			this.value = value;
		}

		private int value;

		public int getValue() {
			return value;
		}

		/**
		 * The inverse of getValue(). Any code outside -1 to 5, for example 7, yields defaultVal.
		 */
		public static MPState parseType(int val, MPState defaultVal){
			switch(val){
				case -1: return ERROR;
				case 0: return IDLE;
				case 1: return PREPARING;
				case 2: return PREPARED;
				case 3: return PLAYING;
				case 4: return PAUSED;
				case 5: return PLAYBACK_COMPLETE;
				default: return defaultVal;
			}
		}
	}

	/**
	 * The volume applied to both channels: 1 means sound on, 0 means muted. No other value is ever
	 * assigned.
	 */
	private int vol = 1;

	public boolean isAudio(){
		return vol == 1;
	}

	/**
	 * Mutes unconditionally, unlike toggleAudio(), and reports the new audio state to the
	 * listener.
	 */
	public void toggleOff(){
		vol = 0;
		mediaPlayer.setVolume(vol, vol);
		if(listener != null) listener.onAudioUpdate(isAudio());
	}

	public void toggleAudio(){
		// Flips between 1 and 0, so 1 becomes 0 and 0 becomes 1, and applies the result to both
		// channels.
		vol = vol == 1 ? 0 : 1;
		mediaPlayer.setVolume(vol, vol);
		if(listener != null) listener.onAudioUpdate(isAudio());
	}

	/**
	 * Runs on the Timer's background thread. It therefore copies mediaPlayer and listener into
	 * locals, and skips the tick if the player is gone or rejects the query with
	 * IllegalStateException.
	 */
	final MediaPlayerSeekUpdater.Listener seekUpdateListener = new MediaPlayerSeekUpdater.Listener() {
		@Override
		public void onSeekUpdate() {
			MediaPlayer mp = mediaPlayer;
			if(mp == null) return;
			long curPos;
			long duration;
			try {
				curPos = mp.getCurrentPosition();
				duration = mp.getDuration();
			} catch (IllegalStateException e) {
				return;
			}
			Listener l = listener;
			if(l != null) l.onTimerUpdate(curPos, duration);
		}
	};

	/**
	 * Marks the player PREPARED, then starts it only if play was requested and the surface already
	 * exists. Otherwise a later play() or surface CREATED event starts it.
	 */
	transient MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			setState(MPState.PREPARED);
			if(surfaceListener != null && surfaceListener.getSurfaceState() == SurfaceState.CREATED && forcePlay) play();
		}
	};

	transient MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			setState(MPState.PLAYBACK_COMPLETE);
		}
	};

	transient MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false makes MediaPlayer call the completion listener next, so a playback
			// error ends in PLAYBACK_COMPLETE, not ERROR.
			Log.debugError("Error!");
			return false;
		}
	};

	transient MediaPlayer.OnVideoSizeChangedListener sizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.debugError("Size:" + width + " / " + height);
			if(listener != null) listener.onVideoSizeUpdate(width, height);
		}
	};

	transient MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.debugError("Info:" + extra);
			return false;
		}
	};
}
