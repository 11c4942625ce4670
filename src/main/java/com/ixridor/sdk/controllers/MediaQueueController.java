/*
 * Keeps a list of media objects and a small pool of MediaPlayerControllers prepared ahead of use.
 * createQue() fills a replay cache and a pending queue. prepareQue() turns pending objects into
 * preparing controllers until MAX_CACHE wait. next() hands one out and refills the pool, and
 * reset() discards the waiting controllers and starts again from the cache.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.entities.VASTMediaObject;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public class MediaQueueController {
	PriorityQueue<VASTMediaObject> uriQueue;
	PriorityQueue<MediaPlayerController> controllerQueue;
	MediaPlayerController currentMediaController;
	/**
	 * Holds every object ever added, so reset() can replay the whole list. Repeated createQue()
	 * calls append duplicates.
	 */
	ArrayList<VASTMediaObject> uriCache;
	StateListener stateListener;
	QueueState queueState = QueueState.IDLE;

	public static final int MAX_CACHE = 2;

	public MediaQueueController(){
		this.uriQueue = new PriorityQueue<VASTMediaObject>();
		this.uriCache = new ArrayList<VASTMediaObject>();
		this.controllerQueue = new PriorityQueue<MediaPlayerController>();
	}

	public void createQue(List<VASTMediaObject> mediaObjects){
		if(mediaObjects == null) return;
		if(mediaObjects.size() == 0) return;

		uriCache.addAll(mediaObjects);
		uriQueue.addAll(mediaObjects);
	}

	public void prepareQue(){
		if(uriQueue.peek() == null) return;
		// Recurses once per controller created. With five objects and an empty pool, two
		// controllers are prepared and three objects stay pending.
		if(controllerQueue.size() >= MAX_CACHE) return;
		setQueueState(QueueState.IN_SEQUENCE);
		MediaPlayerController player = new MediaPlayerController();
		player.prepare(uriQueue.poll());
		controllerQueue.offer(player);
		prepareQue();
	}

	public MediaPlayerController next(){
		// COMPLETE is reported only here, once both queues are empty.
		if(controllerQueue.peek() == null && uriQueue.peek() == null){
			setQueueState(QueueState.COMPLETE);
			return null;
		}
		if(controllerQueue.peek() == null) return null;
		currentMediaController = controllerQueue.poll();
		prepareQue();
		return currentMediaController;
	}

	public void reset(){
		uriQueue.clear();
		// Only waiting controllers are destroyed; the one last returned by next() stays with
		// whoever holds it.
		for(;controllerQueue.peek()!=null;){
			MediaPlayerController queued = controllerQueue.poll();
			queued.destroy();
		}
		uriQueue.addAll(uriCache); prepareQue();
	}

	void setQueueState(QueueState state){
		if(queueState != state){
			this.queueState = state;
			if(stateListener != null) stateListener.onQueueStateChange(state);
		}
	}

	public enum QueueState{
		IDLE,
		IN_SEQUENCE,
		COMPLETE;
	}

	public interface StateListener{
		void onQueueStateChange(QueueState queueState);
	}
}
