/*
 * Carries the filename and duration into the video's initUiThread, so that work runs on the UI
 * thread and not on the thread that called init.
 */
package com.belvavik.application;

/**
 * Posted to the UI thread by EngineJNIVideo.init: opens the file and builds the video's views.
 */
class InitTask implements Runnable {
	final EngineJNIVideo video;
	final String filename;
	final float duration;

	InitTask(EngineJNIVideo video, String filename, float duration) {
		this.video = video;
		this.filename = filename;
		this.duration = duration;
	}

	@Override
	public void run() {
		video.initUiThread(filename, duration);
	}
}
