/*
 * A single callback that runAndWait invokes, either inline or posted to the UI thread.
 */
package com.belvavik.application;

/**
 * Work that ActivityUtils runs on the UI thread.
 */
interface DeferredAction {
	void onReady();
}
