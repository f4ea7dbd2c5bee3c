/*
 * Receives the player's buffering progress, from 0 to 100 percent, and only writes it to the debug
 * log; it never reads the stored video.
 */
package com.belvavik.application;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Logs how far the player has buffered the video.
 */
class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final EngineJNIVideo video;

	BufferingListener(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d("EngineJNIVideo", "onBufferingUpdate percent = " + percent);
	}
}
