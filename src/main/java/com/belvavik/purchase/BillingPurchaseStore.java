/*
 * Implements PurchaseStore for every store type by delegating to a BillingService named by the
 * subclass. A purchase is decided in the same call: a non-null reason from the service is reported
 * as a failed transaction, otherwise a transaction in state 0 goes to the engine. Restoring builds
 * one state-2 transaction per paid product and dispatches them all as one list. Every report
 * carries the activity and native handle given at construction.
 */
package com.belvavik.purchase;

import billing.BillingService;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.PurchaseStore;

import java.util.ArrayList;

/**
 * A store on top of its billing service, which it connects to on construction. Results reach the
 * engine through EngineJNIPurchaseService: purchased is state 0, failed 1, restored 2.
 */
public abstract class BillingPurchaseStore implements PurchaseStore {
    private final EngineJNIActivity activity;
    private final long nativeHandle;
    private final BillingService service;

    protected BillingPurchaseStore(EngineJNIActivity activity, long nativeHandle, String storeName) {
        this.activity = activity;
        this.nativeHandle = nativeHandle;
        this.service = new BillingService(storeName);
    }

    @Override
    public void cancel() {
        service.disconnect();
    }

    @Override
    public boolean canMakePayments() {
        return service.isBillingSupported();
    }

    @Override
    public void purchase(String productId) {
        String reason = service.purchase(productId);
        // A null from service.purchase means success; any returned string is passed on as the
        // failure reason.
        if (reason != null) {
            EngineJNIPurchaseService.reportFailedTransaction(activity, nativeHandle, productId, reason);
        } else {
            EngineJNIPurchaseService.processTransaction(activity, nativeHandle, transaction(productId, 0));
        }
    }

    @Override
    public void restoreCompletedTransactions() {
        // Checking support first turns a missing connection into a restore-failed report with
        // wasCancelled false, rather than an empty list.
        if (!service.isBillingSupported()) {
            EngineJNIPurchaseService.reportRestoreFailed(activity, nativeHandle, false, "billing service not connected");
            return;
        }
        ArrayList<EngineJNIPurchaseService.EngineJNITransaction> list = new ArrayList<EngineJNIPurchaseService.EngineJNITransaction>();
        // Two paid products give a list of two state-2 transactions; with none, the empty list is
        // still dispatched.
        for (String productId : service.paidProducts()) {
            list.add(transaction(productId, 2));
        }
        EngineJNIPurchaseService.dispatchTransactions(activity, nativeHandle, list);
    }

    private static EngineJNIPurchaseService.EngineJNITransaction transaction(String productId, int state) {
        EngineJNIPurchaseService.EngineJNITransaction transaction = new EngineJNIPurchaseService.EngineJNITransaction();
        transaction.productId = productId;
        transaction.transactionState = state;
        return transaction;
    }
}
