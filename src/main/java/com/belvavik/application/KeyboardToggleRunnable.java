/*
 * show is read when run executes, not when the task is posted, so it has to be set before posting.
 */
package com.belvavik.application;

/**
 * Shows or hides the screen keyboard on the UI thread.
 */
class KeyboardToggleRunnable implements Runnable {
	final EngineJNIActivity activity;
	boolean show;

	KeyboardToggleRunnable(EngineJNIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateKeyboardState(show);
	}
}
