/*
 * Tests sign-in, session storage, publishing and logout through EngineJNIFBConnect. Facebook.grant
 * decides whether the next sign-in succeeds, and with which token and expiry. The blocking calls
 * wait on the UI thread, so they run on the render thread while waitFor idles the main looper. A
 * granted session is stored in the facebook-session preferences under access_token and expires_in,
 * and a later init reads it back.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Social login through the activity's EngineJNIFBConnect: the blocking calls run on the render
 * thread, as the engine makes them, while the test idles the UI thread.
 */
public class LoginTest extends EngineTestCase {

    @After
    public void refuseSignIn() {
        // Refusal is put back after each test, so a grant never carries into the next one.
        Facebook.grant(null, 0);
    }

    @Test
    public void refusedSignInLeavesNoSessionAndPublishFails() throws Exception {
        launchPastSplash();
        EngineJNIFBConnect connect = initConnect();

        // With nothing granted, login returns false, no token is saved, and publishing without a
        // session fails.
        assertEquals(false, onRenderThread(connect::login));
        assertFalse(connect.isLoggedIn());
        assertNull(prefs().getString("access_token", null));
        assertEquals(false, onRenderThread(() -> connect.publish(feed("Hello"))));
    }

    @Test
    public void grantedSessionIsSavedRestoredPublishesAndLogsOut() throws Exception {
        launchPastSplash();
        // The expiry is one hour ahead (3600000 ms) and must be stored unchanged in expires_in.
        long expires = System.currentTimeMillis() + 3600000;
        Facebook.grant("token-1", expires);
        EngineJNIFBConnect connect = initConnect();

        assertEquals(true, onRenderThread(connect::login));
        assertTrue(connect.isLoggedIn());
        assertEquals("token-1", prefs().getString("access_token", null));
        assertEquals(expires, prefs().getLong("expires_in", 0));

        // A new connection restores the saved session through init; login then succeeds at once.
        Facebook.grant(null, 0);
        EngineJNIFBConnect restored = initConnect();
        assertTrue(restored.isLoggedIn());
        assertEquals(true, onRenderThread(restored::login));
        assertEquals(true, onRenderThread(() -> restored.publish(feed("Hello"))));

        // logout returns nothing, so the lambda returns null to fit Callable.
        onRenderThread(() -> {
            restored.logout();
            return null;
        });
        // Logout shows a progress dialog and dismisses it when done; it is the latest dialog
        // shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(shadowOf(progress).hasBeenDismissed());
        assertFalse(restored.isLoggedIn());
        assertNull(prefs().getString("access_token", null));
        // A fresh init after logout finds no saved session.
        assertFalse(initConnect().isLoggedIn());
    }

    private EngineJNIFBConnect initConnect() {
        EngineJNIFBConnect connect = activity.createFBConnect();
        connect.init("app-1", new ArrayList<String>(Arrays.asList("publish_stream")));
        return connect;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
    }

    private static HashMap<String, String> feed(String message) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        return params;
    }

    /** Runs the blocking call on the render thread and idles the UI thread until it returns. */
    private Object onRenderThread(Callable<Object> call) throws Exception {
        // Holds the pair of result and thrown exception, and stays null until the call ends, which
        // is what waitFor polls. The AtomicReference carries the pair from the render thread to
        // the test thread.
        AtomicReference<Object[]> result = new AtomicReference<Object[]>();
        activity.runOnRenderThread(() -> {
            try {
                result.set(new Object[] {call.call(), null});
            } catch (Exception e) {
                result.set(new Object[] {null, e});
            }
        });
        waitFor(() -> result.get() != null);
        if (result.get()[1] != null) {
            // The render thread's exception is rethrown on the test thread, so the test fails with
            // the original cause.
            throw (Exception) result.get()[1];
        }
        return result.get()[0];
    }
}
