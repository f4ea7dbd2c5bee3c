/*
 * Background thread that logs the Facebook session out for the activity and saves the session. It
 * then posts a PublishCompletion to the UI thread, with success true only if neither step threw.
 */
package com.belvavik.application;

import android.app.ProgressDialog;

import java.io.IOException;
import java.net.MalformedURLException;

class PublishThread extends Thread {
	final EngineJNIFBConnect connect;
	final ProgressDialog dialog;
	final PublishStatus status;

	PublishThread(EngineJNIFBConnect connect, ProgressDialog dialog,
			PublishStatus status) {
		this.connect = connect;
		this.dialog = dialog;
		this.status = status;
	}

	@Override
	public void run() {
		try {
			connect.facebookSession.logout(connect.activity);
			connect.saveSession();
			
			connect.activity.runOnUiThread(new PublishCompletion(this, true));

		} catch (final MalformedURLException e) {
			connect.activity.runOnUiThread(new PublishCompletion(this, false));
		} catch (final IOException e) {
			connect.activity.runOnUiThread(new PublishCompletion(this, false));
		}
	}
}
