/*
 * Connects native code to the Facebook Android SDK. init creates the Facebook session, copies the
 * permission list and restores a saved token and expiry from private shared preferences. login,
 * logout and publish block their caller: each posts a runnable to the UI thread through
 * ActivityUtils.runAndWait, then pumps the engine until a shared PublishStatus is finished and the
 * render thread is ready, with engine input off throughout. The synchronized start methods are the
 * UI-side entry points, each taking the PublishStatus that its listener or thread completes.
 * saveSession writes the token back under the same preference keys.
 */
package com.belvavik.application;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.belvavik.annotations.NativeCallable;
import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.HashMap;

@NativeCallable
public class EngineJNIFBConnect {
    private static final String TAG = "EngineJNIFBConnect";
    private static final String EXPIRES_IN_KEY = "expires_in";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String SESSION_PREFS_NAME = "facebook-session";

    Facebook facebookSession;
    private String[] permissions;
    EngineJNIActivity activity;

    public EngineJNIFBConnect(EngineJNIActivity activity) {
        this.activity = activity;
    }

    private void restoreSession() {
        // A missing token restores as null and a missing expiry as 0.
        SharedPreferences prefs = activity.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE);
        facebookSession.setAccessToken(prefs.getString(ACCESS_TOKEN_KEY, null));
        facebookSession.setAccessExpires(prefs.getLong(EXPIRES_IN_KEY, 0));
    }

    /**
     * Reports success at once when facebookSession.isSessionValid() is true. Otherwise the result
     * comes back through FacebookLoginListener.
     */
    final synchronized void startLogin(PublishStatus publishStatus) {
        Log.i(TAG, "FBConnect login");
        if (facebookSession.isSessionValid()) {
            publishStatus.setResult(true);
        } else {
            // Authorization is asynchronous, and FacebookLoginListener later completes
            // publishStatus.
            facebookSession.authorize(activity, permissions, Facebook.FORCE_DIALOG_AUTH, new FacebookLoginListener(this, publishStatus));
        }
    }

    final synchronized void startPublish(PublishStatus publishStatus, Bundle params) {
        Log.i(TAG, "FBConnect publish");
        // Opens the SDK's "feed" dialog with the caller's parameters; FbPublishListener completes
        // the status.
        facebookSession.dialog(activity, "feed", params, new FbPublishListener(this, publishStatus));
    }

    final void saveSession() {
        SharedPreferences.Editor editor = activity.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(ACCESS_TOKEN_KEY, facebookSession.getAccessToken());
        editor.putLong(EXPIRES_IN_KEY, facebookSession.getAccessExpires());
        // commit writes synchronously, so the token is on disk when this returns.
        editor.commit();
    }

    final synchronized void startLogout(PublishStatus publishStatus) {
        Log.i(TAG, "FBConnect logout");
        // Builds a dialog, so it must run on the UI thread. Being non-cancelable, it blocks the
        // user until PublishThread completes the status.
        ProgressDialog progress = new ProgressDialog(activity);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setMessage("Logging out...");
        progress.setCancelable(false);
        progress.show();
        new PublishThread(this, progress, publishStatus).start();
    }

    @NativeCallable
    public void done() {
        Log.i(TAG, "FBConnect done");
        // Any later call except init throws NullPointerException on the cleared session.
        facebookSession = null;
    }

    @NativeCallable
    public void init(String appId, ArrayList permissionList) {
        Log.i(TAG, "FBConnect init");
        facebookSession = new Facebook(appId);
        permissions = new String[permissionList.size()];
        for (int i = 0; i < permissionList.size(); i++) {
            String permission = (String) permissionList.get(i);
            Log.i(TAG, "permisssion = " + permission);
            permissions[i] = permission;
        }
        // Restoring after the session exists lets a saved, still-valid token make isLoggedIn true
        // with no new login.
        restoreSession();
    }

    @NativeCallable
    public synchronized boolean isLoggedIn() {
        return facebookSession.isSessionValid();
    }

    @NativeCallable
    public boolean login() {
        PublishStatus status = new PublishStatus();
        FacebookLoginRunnable facebookLoginRunnable = new FacebookLoginRunnable(this, status);
        try {
            activity.disableEngineInput();
            ActivityUtils.runAndWait(activity, facebookLoginRunnable, true);
            // Stops only when the login has finished and the render thread is ready; each pass
            // sleeps 10 ms inside pumpEngine.
            while (!status.isFinished() || !activity.renderThread.isReady()) {
                activity.pumpEngine(true);
            }
        } finally {
            activity.enableEngineInput();
        }
        // Returns false for a failed or cancelled login, as recorded in the status.
        return status.isSuccessful();
    }

    @NativeCallable
    public void logout() {
        Log.i(TAG, "FBConnect logout");
        PublishStatus status = new PublishStatus();
        DeferredStatusCallback deferredStatusCallback = new DeferredStatusCallback(this, status);
        try {
            activity.disableEngineInput();
            ActivityUtils.runAndWait(activity, deferredStatusCallback, true);
            // Same wait as login, but the outcome of logout is not returned.
            while (!status.isFinished() || !activity.renderThread.isReady()) {
                activity.pumpEngine(true);
            }
        } finally {
            activity.enableEngineInput();
        }
    }

    @NativeCallable
    public boolean publish(HashMap params) {
        Bundle fbBundle = new Bundle();
        for (Object key : params.keySet()) {
            String s = (String) key;
            Log.i(TAG, "publish  key = " + s + ", value = " + ((String) params.get(s)));
            fbBundle.putString(s, (String) params.get(s));
        }
        PublishStatus status = new PublishStatus();
        DeferredBundleCallback deferredBundleCallback = new DeferredBundleCallback(this, status, fbBundle);
        try {
            activity.disableEngineInput();
            ActivityUtils.runAndWait(activity, deferredBundleCallback, true);
            while (!status.isFinished() || !activity.renderThread.isReady()) {
                activity.pumpEngine(true);
            }
        } finally {
            activity.enableEngineInput();
        }
        return status.isSuccessful();
    }
}
