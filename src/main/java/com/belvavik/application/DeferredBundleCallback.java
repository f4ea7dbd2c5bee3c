/*
 * Holds a publish status and bundle until onReady, which then starts the publish on the stored
 * connection with them.
 */
package com.belvavik.application;

import android.os.Bundle;

class DeferredBundleCallback implements DeferredAction {
	final EngineJNIFBConnect connect;
	final PublishStatus status;
	final Bundle bundle;

	DeferredBundleCallback(EngineJNIFBConnect connect, PublishStatus status,
			Bundle bundle) {
		this.connect = connect;
		this.status = status;
		this.bundle = bundle;
	}

	@Override
	public void onReady() {
		connect.startPublish(status, bundle);
	}
}
