/*
 * The four rect fields are filled in before posting and read only when run executes on the UI
 * thread.
 */
package com.belvavik.application;

/**
 * Runs on the UI thread and places the video's view at the rect that render asked for.
 */
class LayoutTask implements Runnable {
	final EngineJNIVideo video;
	int left;
	int top;
	int width;
	int height;

	LayoutTask(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void run() {
		video.setVideoRect(left, top, width, height);
	}
}
