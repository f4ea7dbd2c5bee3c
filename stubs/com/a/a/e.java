/*
 * A stand-in for the obfuscated social-login SDK that the code names (com.a.a), which this
 * project does not ship.
 */
package com.a.a;

/**
 * An error of a dialog itself.
 */
public class e extends Exception {
}
