/*
 * Writes both dimensions and the flag inside one synchronized block, so a reader holding the
 * video's lock never sees the flag set with stale dimensions.
 */
package com.belvavik.application;

import android.media.MediaPlayer;

/**
 * Stores the natural size the player reports and marks it available, which lets render go on.
 */
class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final EngineJNIVideo video;

	VideoSizeListener(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		synchronized (video) {
			video.naturalWidth = width;
			video.naturalHeight = height;
			video.sizeAvailable = true;
		}
	}
}
