/*
 * Wraps the PurchaseStore chosen by createPurchaseService and exposes it to native code. The
 * instance methods forward cancel, purchase, restore and the payment check to the store, and
 * report the store type. Static helpers let store code report back: a single transaction is
 * wrapped in a one-element list, and transaction lists and restore failures go to the render
 * thread through runnables that carry the native handle. EngineJNITransaction is the plain record
 * passed across.
 */
package com.belvavik.application;

import com.belvavik.annotations.NativeCallable;

import java.util.ArrayList;

@NativeCallable
public class EngineJNIPurchaseService {
    /**
     * Numeric store identifiers shared with native code; createPurchaseService has cases only for
     * types 5 to 10.
     */
    public static final int STORE_TYPE_1 = 1;
    public static final int STORE_TYPE_2 = 2;
    public static final int STORE_TYPE_3 = 3;
    public static final int STORE_TYPE_4 = 4;
    public static final int STORE_TYPE_5 = 5;
    public static final int STORE_TYPE_6 = 6;
    public static final int STORE_TYPE_7 = 7;
    public static final int STORE_TYPE_8 = 8;
    public static final int STORE_TYPE_9 = 9;
    public static final int STORE_TYPE_10 = 10;

    private int storeType;
    private PurchaseStore store;

    public EngineJNIPurchaseService(PurchaseStore store, int storeType) {
        this.store = store;
        this.storeType = storeType;
    }

    /**
     * Wraps one transaction in a list so single and batched results take the same dispatch path.
     */
    public static void processTransaction(EngineJNIActivity activity, final long nativeHandle, EngineJNITransaction transaction) {
        ArrayList<EngineJNITransaction> transactionList = new ArrayList<EngineJNITransaction>();
        transactionList.add(transaction);
        dispatchTransactions(activity, nativeHandle, transactionList);
    }

    public static void reportFailedTransaction(EngineJNIActivity activity, final long nativeHandle, String productId, String reason) {
        EngineJNITransaction transaction = new EngineJNITransaction();
        transaction.productId = productId;
        // Failures are always reported with state 1, together with the reason text.
        transaction.transactionState = 1;
        transaction.failReason = reason;
        processTransaction(activity, nativeHandle, transaction);
    }

    public static void dispatchTransactions(EngineJNIActivity activity, final long nativeHandle, final ArrayList list) {
        // Runs inline on the render thread, or is queued there, so the native side receives
        // results on the engine thread.
        activity.runOnRenderThread(new ProcessTransactionsRunnable(nativeHandle, list));
    }

    static native void processTransactions(long nativeHandle, ArrayList list);

    @NativeCallable
    public void cancel() {
        this.store.cancel();
    }

    @NativeCallable
    public int getStoreType() {
        return this.storeType;
    }

    @NativeCallable
    public boolean isCanMakePayments() {
        return this.store.canMakePayments();
    }

    @NativeCallable
    public void purchase(String productId) {
        this.store.purchase(productId);
    }

    @NativeCallable
    public void restoreCompletedTransactions() {
        this.store.restoreCompletedTransactions();
    }

    public static void reportRestoreFailed(EngineJNIActivity activity, final long nativeHandle, boolean wasCancelled, String reason) {
        // Goes to the render thread in the same way as transaction results.
        activity.runOnRenderThread(new RestoreFailedRunnable(nativeHandle, wasCancelled, reason));
    }

    static native void restoreCompletedTransactionsFailed(long nativeHandle, boolean wasCancelled, String reason);

    @NativeCallable
    public static class EngineJNITransaction {
        public String productId;
        public int transactionState;
        public String failReason;

        public EngineJNITransaction() {
        }
    }
}
