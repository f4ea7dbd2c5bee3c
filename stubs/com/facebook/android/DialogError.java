/*
 * A stand-in for the social-login SDK's com.facebook.android package, which this project does
 * not ship.
 */
package com.facebook.android;

/**
 * An error of a dialog itself.
 */
public class DialogError extends Throwable {
}
