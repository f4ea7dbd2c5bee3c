/*
 * Holds the video's lock while setting prepared and seeking, so a waiter sees both together; a
 * saved position of 0 skips the seek.
 */
package com.belvavik.application;

import android.media.MediaPlayer;

/**
 * Marks the player prepared. After a resume it seeks to the position saved in onPause, which
 * startPlayback waits for.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
	final EngineJNIVideo video;

	PreparedListener(EngineJNIVideo video) {
		this.video = video;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized (video) {
			video.prepared = true;
			if (video.pausedPosition != 0)
				mp.seekTo(video.pausedPosition);
		}
	}
}
