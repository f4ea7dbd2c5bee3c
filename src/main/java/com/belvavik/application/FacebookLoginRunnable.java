/*
 * A DeferredAction that, once ActivityUtils runs it on the UI thread, starts the sign-in with the
 * shared status object.
 */
package com.belvavik.application;

/**
 * When ready, starts the sign-in; the outcome is written to status.
 */
class FacebookLoginRunnable implements DeferredAction {
	final EngineJNIFBConnect connect;
	final PublishStatus status;

	FacebookLoginRunnable(EngineJNIFBConnect connect, PublishStatus status) {
		this.connect = connect;
		this.status = status;
	}

	@Override
	public void onReady() {
		connect.startLogin(status);
	}
}
