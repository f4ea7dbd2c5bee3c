/*
 * Result holder polled across threads: setResult marks it finished and stores success, and before
 * that call both getters return false.
 */
package com.belvavik.application;

class PublishStatus {
	private boolean finished;
	private boolean succeeded;

	public synchronized void setResult(boolean succeeded) {
		this.finished = true;
		this.succeeded = succeeded;
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public synchronized boolean isSuccessful() {
		return succeeded;
	}
}
