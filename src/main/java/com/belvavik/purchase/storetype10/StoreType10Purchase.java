/*
 * Only fixes the service name storetype10 for BillingPurchaseStore; all purchase, restore and
 * cancel behavior comes from the base class.
 */
package com.belvavik.purchase.storetype10;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.BillingPurchaseStore;

import java.util.HashMap;

/**
 * Store type 10: purchases through that store's billing service.
 */
public class StoreType10Purchase extends BillingPurchaseStore {
    public StoreType10Purchase(EngineJNIActivity activity, long nativeHandle, HashMap properties) {
        super(activity, nativeHandle, "storetype10");
    }
}
