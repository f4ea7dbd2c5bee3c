/*
 * Captures the handle, whether the user cancelled, and the reason text at construction. When run,
 * it forwards them unchanged to EngineJNIPurchaseService.restoreCompletedTransactionsFailed, on
 * whatever thread runs it.
 */
package com.belvavik.application;

/**
 * Tells the engine that restoring completed transactions failed; queued to run on the render
 * thread.
 */
class RestoreFailedRunnable implements Runnable {
    final long nativeHandle;
    final boolean wasCancelled;
    final String reason;

    RestoreFailedRunnable(long nativeHandle, boolean wasCancelled, String reason) {
        this.nativeHandle = nativeHandle;
        this.wasCancelled = wasCancelled;
        this.reason = reason;
    }

    @Override
    public void run() {
        EngineJNIPurchaseService.restoreCompletedTransactionsFailed(nativeHandle, wasCancelled, reason);
    }
}
