package com.belvavik.application;

import android.os.Bundle;
import android.util.Log;

import com.a.a.e;
import com.a.a.h;
import com.a.a.l;

/**
 * Every callback marks the status finished. Only a completed sign-in counts as success, and it
 * saves the session first.
 */
class FacebookLoginListener implements h {
	final EngineJNIFBConnect connect;
	final PublishStatus status;

	FacebookLoginListener(EngineJNIFBConnect connect, PublishStatus status) {
		this.connect = connect;
		this.status = status;
	}

	@Override
	public void a() {
		Log.i("EngineJNIFBConnect", "FBConnect login onCancel");
		status.setResult(false);
	}

	@Override
	public void a(Bundle values) {
		Log.i("EngineJNIFBConnect", "FBConnect login onComplete");
		connect.saveSession();
		status.setResult(true);
	}

	@Override
	public void a(e error) {
		Log.i("EngineJNIFBConnect", "FBConnect login onError");
		status.setResult(false);
	}

	@Override
	public void a(l error) {
		Log.i("EngineJNIFBConnect", "FBConnect login onFacebookError");
		status.setResult(false);
	}
}
