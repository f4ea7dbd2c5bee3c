/*
 * Sets the video's finished flag when playback reaches the end, holding the video's own lock,
 * which the other player listeners also hold.
 */
package com.belvavik.application;

import android.media.MediaPlayer;

/**
 * Marks the video finished when the player reaches its end.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
	final EngineJNIVideo video;

	CompletionListener(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		synchronized (video) {
			video.finished = true;
		}
	}
}
