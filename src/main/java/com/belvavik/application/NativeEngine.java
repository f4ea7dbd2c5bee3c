/*
 * The engine calls that the activity needs; DefaultNativeEngine forwards each to EngineJNILib's
 * natives.
 */
package com.belvavik.application;

/**
 * The activity's view of the native engine.
 */
public interface NativeEngine {
    void prepare();

    void pump(boolean checkReadyToShutdown);

    void setInputEnabled(boolean enabled);

    void screenKeyboardChanged(boolean shown);
}
