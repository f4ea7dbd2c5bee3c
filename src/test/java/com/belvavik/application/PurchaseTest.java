/*
 * Tests purchase, restore and cancel on EngineJNIPurchaseService objects that the activity creates
 * for store types 5 to 10. BillingService.markPaid sets which products count as paid, and reset
 * clears that after each test. Results are checked as engine log lines; the first exact match also
 * proves they arrive on the render thread.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import billing.BillingService;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;

/**
 * Purchases through createPurchaseService on a launched activity, as the engine makes them; every
 * result must reach the engine stand-in on the render thread.
 */
public class PurchaseTest extends EngineTestCase {
    @After
    public void resetBilling() {
        BillingService.reset();
    }

    @Test
    public void purchaseReachesEngineAsFailedOrPurchased() throws Exception {
        launchPastSplash();
        BillingService.markPaid("gold");
        // 7 is the handle the service is created with, and it comes back in processTransactions.
        EngineJNIPurchaseService service = activity.createPurchaseService(7, EngineJNIPurchaseService.STORE_TYPE_5, new HashMap());

        service.purchase("silver");
        // One purchase gives a batch of one transaction; the exact match also checks the thread
        // name EngineRenderThread.
        assertEquals("processTransactions handle=7 count=1 [EngineRenderThread]", waitForEngine("processTransactions"));
        // An unpaid product comes back with state 1 and a reason naming the store; a paid one
        // comes back with state 0 and a null reason.
        waitForEngine("transaction product=silver state=1 reason=GooglePlay: silver is not paid ");

        service.purchase("gold");
        waitForEngine("transaction product=gold state=0 reason=null ");
    }

    @Test
    public void restoreSendsEachPaidProductAsRestored() throws Exception {
        launchPastSplash();
        BillingService.markPaid("gold");
        BillingService.markPaid("gems");
        EngineJNIPurchaseService service = activity.createPurchaseService(8, EngineJNIPurchaseService.STORE_TYPE_6, new HashMap());

        service.restoreCompletedTransactions();
        // A restore sends both paid products in one batch of two, each with state 2.
        waitForEngine("processTransactions handle=8 count=2 ");
        waitForEngine("transaction product=gold state=2 ");
        waitForEngine("transaction product=gems state=2 ");
    }

    @Test
    public void cancelEndsTheConnection() throws Exception {
        launchPastSplash();
        BillingService.markPaid("gold");
        EngineJNIPurchaseService service = activity.createPurchaseService(9, EngineJNIPurchaseService.STORE_TYPE_10, new HashMap());
        assertTrue(service.isCanMakePayments());

        // After cancel, payments are refused. A purchase still reports a failed transaction, while
        // restore reports its own failure with cancelled=0.
        service.cancel();
        assertFalse(service.isCanMakePayments());
        service.purchase("gold");
        waitForEngine("transaction product=gold state=1 reason=storetype10: disconnected ");
        service.restoreCompletedTransactions();
        waitForEngine("restoreCompletedTransactionsFailed handle=9 cancelled=0 reason=billing service not connected ");
    }

    @Test
    public void storeTypesOutsideFiveToTenThrow() {
        launch(new Intent());
        // 1 to 4 and 11 lie just outside the accepted range; each is rejected with a message
        // naming the type.
        for (final int type : new int[] {1, 2, 3, 4, 11}) {
            Exception thrown = assertThrows(Exception.class, () -> activity.createPurchaseService(10, type, new HashMap()));
            assertEquals("Can't create Android store by type = " + type, thrown.getMessage());
        }
    }
}
