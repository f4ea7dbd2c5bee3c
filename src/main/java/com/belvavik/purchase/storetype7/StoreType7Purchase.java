/*
 * Only fixes the service name storetype7 for BillingPurchaseStore; all purchase, restore and
 * cancel behavior comes from the base class.
 */
package com.belvavik.purchase.storetype7;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.BillingPurchaseStore;

import java.util.HashMap;

/**
 * Store type 7: purchases through that store's billing service.
 */
public class StoreType7Purchase extends BillingPurchaseStore {
    public StoreType7Purchase(EngineJNIActivity activity, long nativeHandle, HashMap properties) {
        super(activity, nativeHandle, "storetype7");
    }
}
