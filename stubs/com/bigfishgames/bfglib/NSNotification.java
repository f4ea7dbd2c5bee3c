// A stand-in for the BFG SDK, which this project does not ship: a notification.
package com.bigfishgames.bfglib;

/**
 * A notification's name and its sender.
 */
public class NSNotification {
    final String name;
    final Object object;

    public NSNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    /** The name, which says what the notification is about. */
    public String getTarget() {
        return name;
    }
}
