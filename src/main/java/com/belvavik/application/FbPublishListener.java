/*
 * Turns the Facebook dialog's outcome into the shared PublishStatus. Cancel and both error
 * callbacks record failure, and completion records success only when the returned bundle carries a
 * post id.
 */
package com.belvavik.application;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FbPublishListener implements Facebook.DialogListener {
	final EngineJNIFBConnect connect;
	final PublishStatus status;

	FbPublishListener(EngineJNIFBConnect connect, PublishStatus status) {
		this.connect = connect;
		this.status = status;
	}

	@Override
	public void onCancel() {
		Log.i("EngineJNIFBConnect", "FBConnect publish onCancel");
		status.setResult(false);
	}

	@Override
	public void onComplete(Bundle values) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onComplete");
		// Completion without a post_id value still counts as failure; values must be non-null or
		// this line throws.
		status.setResult(values.getString("post_id") != null);
	}

	@Override
	public void onError(DialogError error) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onError");
		status.setResult(false);
	}

	@Override
	public void onFacebookError(FacebookError error) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onFacebookError");
		status.setResult(false);
	}
}
