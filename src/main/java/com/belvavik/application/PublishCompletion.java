/*
 * Runs on the UI thread after the publish thread ends: it dismisses that thread's progress dialog,
 * then records the result in its status.
 */
package com.belvavik.application;

class PublishCompletion implements Runnable {
	final PublishThread publishThread;
	final boolean success;

	PublishCompletion(PublishThread publishThread, boolean success) {
		this.publishThread = publishThread;
		this.success = success;
	}

	@Override
	public void run() {
		publishThread.dialog.dismiss();
		publishThread.status.setResult(success);
	}
}
