/*
 * BillingPurchaseStore implements all four calls on a billing service. Results reach the engine
 * through EngineJNIPurchaseService rather than as return values.
 */
package com.belvavik.application;

/**
 * One store's billing, as EngineJNIPurchaseService drives it for the engine.
 */
public interface PurchaseStore {
    void cancel();

    boolean canMakePayments();

    void purchase(String productId);

    void restoreCompletedTransactions();
}
