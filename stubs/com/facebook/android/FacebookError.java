/*
 * A stand-in for the social-login SDK's com.facebook.android package, which this project does
 * not ship.
 */
package com.facebook.android;

/**
 * An error answered by the login service.
 */
public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
