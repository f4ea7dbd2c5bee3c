/*
 * Only fixes the service name storetype6 for BillingPurchaseStore; all purchase, restore and
 * cancel behavior comes from the base class.
 */
package com.belvavik.purchase.storetype6;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.BillingPurchaseStore;

import java.util.HashMap;

/**
 * Store type 6: purchases through that store's billing service.
 */
public class StoreType6Purchase extends BillingPurchaseStore {
    public StoreType6Purchase(EngineJNIActivity activity, long nativeHandle, HashMap properties) {
        super(activity, nativeHandle, "storetype6");
    }
}
