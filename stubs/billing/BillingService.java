/*
 * A stand-in for the stores' billing services, which this project does not ship. One connection
 * per store; every product is unpaid until a test's own markPaid call.
 */
package billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingService {
    private static final Set<String> paid = Collections.synchronizedSet(new LinkedHashSet<String>());

    private final String store;
    private volatile boolean connected = true;

    /** Connects to the named store's billing. */
    public BillingService(String store) {
        this.store = store;
    }

    /** Billing works only over a live connection. */
    public boolean isBillingSupported() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /** Answers null when the product is paid, otherwise why the purchase failed. */
    public String purchase(String productId) {
        if (!connected) {
            return store + ": disconnected";
        }
        return paid.contains(productId) ? null : store + ": " + productId + " is not paid";
    }

    public List<String> paidProducts() {
        synchronized (paid) {
            return new ArrayList<String>(paid);
        }
    }

    /** For tests only. */
    public static void markPaid(String productId) {
        paid.add(productId);
    }

    /** For tests only. */
    public static void reset() {
        paid.clear();
    }
}
