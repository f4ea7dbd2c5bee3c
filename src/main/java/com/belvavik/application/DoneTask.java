/*
 * A DeferredAction that tears the video down by calling its releaseResources when run.
 */
package com.belvavik.application;

/**
 * When ready, removes the video's views and releases its player and file.
 */
class DoneTask implements DeferredAction {
	final EngineJNIVideo video;

	DoneTask(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void onReady() {
		video.releaseResources();
	}
}
