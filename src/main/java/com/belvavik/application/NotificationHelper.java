/*
 * Holds the notification center's class and instance. Observers are registered by looking up
 * addObserver with parameters (Object, Method, String, Object) and invoking it on the center.
 */
package com.belvavik.application;

import java.lang.reflect.Method;

/**
 * Registers observer methods with the BFG SDK's notification center, which it reaches through
 * reflection like BfgSdkBridge does.
 */
class NotificationHelper {
    private final Class centerClass;
    private final Object center;

    NotificationHelper(Class centerClass, Object center) {
        this.centerClass = centerClass;
        this.center = center;
    }

    /**
     * Registers the observer's public one-argument method selectorName for notifications named
     * notificationName sent by object (null: any sender).
     */
    void addObserver(Object observer, String selectorName, String notificationName, Object object) throws Exception {
        // getMethod finds only a public method that takes exactly one Object parameter; if there
        // is none, NoSuchMethodException goes to the caller.
        Method selector = observer.getClass().getMethod(selectorName, Object.class);
        Method addObserver = centerClass.getMethod("addObserver", Object.class, Method.class, String.class, Object.class);
        addObserver.invoke(center, observer, selector, notificationName, object);
    }
}
