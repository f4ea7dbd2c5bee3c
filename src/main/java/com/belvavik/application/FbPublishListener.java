package com.belvavik.application;

import android.os.Bundle;
import android.util.Log;

import com.a.a.e;
import com.a.a.h;
import com.a.a.l;

/**
 * Every callback marks the status finished. Only a completion bundle that carries a post_id counts
 * as success.
 */
class FbPublishListener implements h {
	final EngineJNIFBConnect connect;
	final PublishStatus status;

	FbPublishListener(EngineJNIFBConnect connect, PublishStatus status) {
		this.connect = connect;
		this.status = status;
	}

	@Override
	public void a() {
		Log.i("EngineJNIFBConnect", "FBConnect publish onCancel");
		status.setResult(false);
	}

	@Override
	public void a(Bundle values) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onComplete");
		final String post_id = values.getString("post_id");
        boolean success = post_id != null;
		status.setResult(success);
	}

	@Override
	public void a(e error) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onError");
		status.setResult(false);
	}

	@Override
	public void a(l error) {
		Log.i("EngineJNIFBConnect", "FBConnect publish onFacebookError");
		status.setResult(false);
	}
}
