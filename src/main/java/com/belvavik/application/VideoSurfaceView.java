/*
 * Once the natural size is known, every measure sets the surface buffer to that size. The view's
 * own size always comes from getVideoWidth and getVideoHeight, so the video keeps its buffer size
 * and is scaled into the requested rect.
 */
package com.belvavik.application;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The video's view: measures to the rect that setVideoRect requested and, once the video's
 * natural size is known, fixes its surface at that size, which startPlayback waits for.
 */
class VideoSurfaceView extends SurfaceView {
	final EngineJNIVideo video;

	VideoSurfaceView(EngineJNIVideo video, Context context) {
		super(context);
		this.video = video;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (video.isSizeAvailable())
			getHolder().setFixedSize(video.getNaturalWidth(), video.getNaturalHeight());
		setMeasuredDimension(video.getVideoWidth(), video.getVideoHeight());
	}
}
