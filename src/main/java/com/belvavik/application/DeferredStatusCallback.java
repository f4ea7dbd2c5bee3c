/*
 * Defers a logout: onReady starts the logout on the stored connection, which reports into the
 * given status.
 */
package com.belvavik.application;

class DeferredStatusCallback implements DeferredAction {
	final EngineJNIFBConnect connect;
	final PublishStatus status;

	DeferredStatusCallback(EngineJNIFBConnect connect, PublishStatus status) {
		this.connect = connect;
		this.status = status;
	}

	@Override
	public void onReady() {
		connect.startLogout(status);
	}
}
