/*
 * Keeps the native handle and the list as given, without copying, and passes both to the static
 * processTransactions when run.
 */
package com.belvavik.application;

import java.util.ArrayList;

/**
 * Hands a list of EngineJNITransaction objects to the engine; queued to run on the render thread.
 */
class ProcessTransactionsRunnable implements Runnable {
    final long nativeHandle;
    final ArrayList list;

    ProcessTransactionsRunnable(long nativeHandle, ArrayList list) {
        this.nativeHandle = nativeHandle;
        this.list = list;
    }

    @Override
    public void run() {
        EngineJNIPurchaseService.processTransactions(nativeHandle, list);
    }
}
