/*
 * A closed more-games screen reaches the engine as onSplashScreenFinished, with the SDK object's
 * nativeHandle read when the task runs.
 */
package com.belvavik.application;

/**
 * Runs on the render thread: tells the engine that the BFG SDK's more-games screen closed.
 */
class MoreGamesClosedRunnable implements Runnable {
    private final EngineJNIBFGSdk sdk;

    MoreGamesClosedRunnable(EngineJNIBFGSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.onSplashScreenFinished(sdk.nativeHandle);
    }
}
