/*
 * Gives native code access to the BFG SDK through the activity's BfgSdkBridge; most methods just
 * look up the bridge and forward. init stores the native handle and registers three observers with
 * the bridge by method name, using notification constants read from the bridge. The main-menu and
 * more-games-closed notifications are moved onto the render thread through runnables built from
 * this object. Every forwarding call needs the activity's bridge to be non-null.
 */
package com.belvavik.application;

import android.util.Log;

import com.belvavik.annotations.NativeCallable;

import java.lang.reflect.InvocationTargetException;

@NativeCallable
public class EngineJNIBFGSdk {
    private static final String TAG = "EngineJNIBFGSdk";
    public static final int STATUS_OK = 1;
    /**
     * Zero until init stores the value passed from native code.
     */
    long nativeHandle;
    private EngineJNIActivity activity;

    @NativeCallable
    private void resetSplash()
    {
        // Clears the newsletter-sent flag first, then tells the user through an alert.
        activity.getBfgManager().setNewsletterSent(activity, false);
        activity.getBfgManager().displayAlert(activity,
                "Newsletter Splash Reset",
                "The Newsletter Splash Flag has been reset." );
    }

    @NativeCallable
    private void startSplash() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        activity.getBfgManager().displayNewsletter(activity);
    }

    public EngineJNIBFGSdk(EngineJNIActivity activity) {
        this.activity = activity;
    }

    @NativeCallable
    public void bfgLog(String name, Object value) {
        activity.getBfgManager().invokeGameReportingMethod(name, value);
    }

    @NativeCallable
    public void displayNewsletter() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        activity.getBfgManager().displayNewsletter(activity);
    }

    @NativeCallable
    public void done() {
        Log.i(TAG, "BFGSdk done");
        // Hands both the activity and this object to the bridge.
        activity.getBfgManager().finishActivity(activity, this);
    }

    @NativeCallable
    public void handleMainMenu(Object notification) {
        Log.i(TAG, "handleMainMenu");
        // Notifications can arrive off the engine thread, and runOnRenderThread moves the work
        // onto it, or runs it inline when already there.
        activity.runOnRenderThread(new MainMenuRunnable(this));
    }

    @NativeCallable
    public void init(long nativeHandle) {
        Log.i(TAG, "BFGSdk init");
        this.nativeHandle = nativeHandle;
        BfgSdkBridge bfgManager = activity.getBfgManager();
        // Observers are bound by method-name strings, so renaming onMoreGamesClosed,
        // handleMainMenu or onWebBrowserClosed would stop those notifications reaching them.
        bfgManager.addObserver(this, "onMoreGamesClosed",
                bfgManager.getManagerConstant("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED"));
        bfgManager.addObserver(this, "handleMainMenu",
                bfgManager.getManagerConstant("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU"));
        bfgManager.addObserver(this, "onWebBrowserClosed",
                bfgManager.getManagerConstant("BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED"));
    }

    /**
     * Implemented natively; it takes the handle stored by init.
     */
    @NativeCallable
    public native void onMainMenu(long nativeHandle);

    @NativeCallable
    public void onMoreGamesClosed(Object notification) {
        activity.runOnRenderThread(new MoreGamesClosedRunnable(this));
    }

    @NativeCallable
    public native void onSplashScreenFinished(long nativeHandle);

    @NativeCallable
    public void onWebBrowserClosed(Object notification) {
        // This notification is only logged.
        Log.i(TAG, "onWebBrowserClosed");
    }

    @NativeCallable
    public void rateApp() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        activity.getBfgManager().showRateApp();
    }

    @NativeCallable
    public void resetRating() {
        activity.getBfgManager().resetRating();
    }

    @NativeCallable
    public void showMoreGames() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        activity.getBfgManager().showMoreGames();
    }

    @NativeCallable
    public void showPrivacy() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        activity.getBfgManager().showPrivacy();
    }

    @NativeCallable
    public void showSupport() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        activity.getBfgManager().showSupport();
    }

    @NativeCallable
    public void showTerms() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        activity.getBfgManager().showTerms();
    }


}
