/*
 * Static JNI entry points into the native library "application". loadNativeLibrary must run before
 * any native method here, or those calls throw UnsatisfiedLinkError. init hands the engine the
 * activity, render thread, asset manager and the APK and OBB paths, and the other methods forward
 * input, size, orientation, pause and keyboard events.
 */
package com.belvavik.application;

import android.content.res.AssetManager;

public class EngineJNILib {

    public static void loadNativeLibrary() {
        System.loadLibrary("application");
    }

    public static native void done();

    public static native void idle(boolean paused);

    public static native boolean init(EngineJNIActivity application,
                                      EngineRenderThread deviceService, AssetManager assetManager,
                                      String apkPath, String obbPath);

    public static native void invalidateGraphicsDeviceObjects();

    public static native void queueKeyEvent(int keyCode, int scanCode,
                                            int state);

    public static native void queueMotionEvent(int action, float x, float y,
                                               float pressure, int pointerId);

    public static native void resize(int width, int height);

    public static native void run();

    public static native void screenKeyboardChanged(boolean shown);

    public static native void setActive(boolean isActive);

    public static native void setInputEnabled(boolean value);

    public static native void setOrientation(int orientation);

    public static native void setPause(boolean isPause);
}
