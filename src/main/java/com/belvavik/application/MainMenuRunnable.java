/*
 * Passes the SDK object's own nativeHandle to its onMainMenu, reading the handle when the task
 * runs.
 */
package com.belvavik.application;

/**
 * Runs on the render thread: tells the engine that the BFG SDK reported its main menu.
 */
class MainMenuRunnable implements Runnable {
    private final EngineJNIBFGSdk sdk;

    MainMenuRunnable(EngineJNIBFGSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.onMainMenu(sdk.nativeHandle);
    }
}
