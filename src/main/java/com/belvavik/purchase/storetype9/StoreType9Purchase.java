/*
 * Only fixes the service name storetype9 for BillingPurchaseStore; all purchase, restore and
 * cancel behavior comes from the base class.
 */
package com.belvavik.purchase.storetype9;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.BillingPurchaseStore;

import java.util.HashMap;

/**
 * Store type 9: purchases through that store's billing service.
 */
public class StoreType9Purchase extends BillingPurchaseStore {
    public StoreType9Purchase(EngineJNIActivity activity, long nativeHandle, HashMap properties) {
        super(activity, nativeHandle, "storetype9");
    }
}
