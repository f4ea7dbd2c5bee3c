/*
 * Starts an ACTION_VIEW intent for the parsed url. If no app can handle it, startActivity throws
 * from run.
 */
package com.belvavik.application;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens the address in a viewer.
 */
class OpenUrlRunnable implements Runnable {
	final EngineJNIActivity activity;
	final String url;

	OpenUrlRunnable(EngineJNIActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
