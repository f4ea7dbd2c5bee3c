/*
 * Implements NativeEngine by forwarding each call to the matching static native on EngineJNILib,
 * and keeps no state of its own.
 */
package com.belvavik.application;

/**
 * Binds NativeEngine onto the static natives of EngineJNILib.
 */
public class DefaultNativeEngine implements NativeEngine {
    @Override
    public void prepare() {
        // Loads the native library, so prepare has to run before any other call here reaches a
        // native method.
        EngineJNILib.loadNativeLibrary();
    }

    /**
     * One engine step while Java blocks the engine's caller.
     */
    @Override
    public void pump(boolean checkReadyToShutdown) {
        EngineJNILib.idle(checkReadyToShutdown);
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        EngineJNILib.setInputEnabled(enabled);
    }

    @Override
    public void screenKeyboardChanged(boolean shown) {
        EngineJNILib.screenKeyboardChanged(shown);
    }
}
