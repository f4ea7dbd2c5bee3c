/*
 * A stand-in for the obfuscated social-login SDK that the code names (com.a.a), which this
 * project does not ship.
 */
package com.a.a;

/**
 * An error answered by the login service.
 */
public class l extends Exception {
    public l(String message) {
        super(message);
    }
}
