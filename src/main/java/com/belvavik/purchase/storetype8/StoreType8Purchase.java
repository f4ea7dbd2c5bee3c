/*
 * Only fixes the service name storetype8 for BillingPurchaseStore; all purchase, restore and
 * cancel behavior comes from the base class.
 */
package com.belvavik.purchase.storetype8;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.BillingPurchaseStore;

import java.util.HashMap;

/**
 * Store type 8: purchases through that store's billing service.
 */
public class StoreType8Purchase extends BillingPurchaseStore {
    public StoreType8Purchase(EngineJNIActivity activity, long nativeHandle, HashMap properties) {
        super(activity, nativeHandle, "storetype8");
    }
}
