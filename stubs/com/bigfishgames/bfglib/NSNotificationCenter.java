// A stand-in for the BFG SDK, which this project does not ship: its notification center.
package com.bigfishgames.bfglib;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps observers by notification name and delivers each posted notification, on the posting
 * thread, to the observers registered for its name (and its sender, when they named one).
 */
public class NSNotificationCenter {
    /** Replaced by bfgManager.initializeWithActivity, which starts the SDK afresh. */
    static NSNotificationCenter defaultCenter = new NSNotificationCenter();
    /** Entries of {observer, method, name, sender}. */
    private final List<Object[]> observers = new ArrayList<Object[]>();

    public static NSNotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public synchronized void addObserver(Object observer, Method selector, String name, Object sender) {
        observers.add(new Object[]{observer, selector, name, sender});
    }

    public synchronized void removeObserver(Object observer) {
        observers.removeIf(entry -> entry[0] == observer);
    }

    public void postNotification(NSNotification notification) {
        List<Object[]> entries;
        synchronized (this) {
            entries = new ArrayList<Object[]>(observers);
        }
        for (Object[] entry : entries) {
            if (entry[2].equals(notification.name) && (entry[3] == null || entry[3] == notification.object)) {
                try {
                    ((Method) entry[1]).invoke(entry[0], notification);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
