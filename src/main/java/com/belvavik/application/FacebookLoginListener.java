/*
 * Turns the Facebook dialog's four outcomes into a single result on the shared PublishStatus that
 * FacebookLoginRunnable passes along, logging each outcome under the EngineJNIFBConnect tag.
 */
package com.belvavik.application;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Every callback marks the status finished. Only a completed sign-in counts as success, and it
 * saves the session first.
 */
class FacebookLoginListener implements Facebook.DialogListener {
	final EngineJNIFBConnect connect;
	final PublishStatus status;

	FacebookLoginListener(EngineJNIFBConnect connect, PublishStatus status) {
		this.connect = connect;
		this.status = status;
	}

	@Override
	public void onCancel() {
		Log.i("EngineJNIFBConnect", "FBConnect login onCancel");
		status.setResult(false);
	}

	@Override
	public void onComplete(Bundle values) {
		Log.i("EngineJNIFBConnect", "FBConnect login onComplete");
		// The session is saved before the status reports true, so anything reading the status sees
		// a success only after saveSession has returned.
		connect.saveSession();
		status.setResult(true);
	}

	@Override
	public void onError(DialogError error) {
		Log.i("EngineJNIFBConnect", "FBConnect login onError");
		status.setResult(false);
	}

	@Override
	public void onFacebookError(FacebookError error) {
		Log.i("EngineJNIFBConnect", "FBConnect login onFacebookError");
		status.setResult(false);
	}
}
