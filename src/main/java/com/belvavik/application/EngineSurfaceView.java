/*
 * Connects Android view events to the engine. Touch and key events are pushed to EngineJNILib's
 * queue functions directly from the UI thread. Surface changes are wrapped in runnables and queued
 * on the render thread, so the engine resizes or drops its graphics objects between frames. The
 * view declares itself a text editor and returns a plain BaseInputConnection, so the soft keyboard
 * can target it.
 */
package com.belvavik.application;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The engine's focusable surface and the input method's target. Touches and keys go straight to
 * the engine's input queue; surface changes reach the engine on the render thread.
 */
public class EngineSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The last argument of queueKeyEvent: 1 for a press, 0 for a release.
     */
    private static final int KEY_UP = 0;
    private static final int KEY_DOWN = 1;

    private final EngineJNIActivity activity;
    private final EngineRenderThread renderThread;

    public EngineSurfaceView(EngineJNIActivity activity, EngineRenderThread renderThread) {
        super(activity);
        this.activity = activity;
        this.renderThread = renderThread;
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Taking focus at construction lets key events reach onKeyDown and onKeyUp without a touch
        // first.
        requestFocus();
    }

    /**
     * The pointer that changed gets the event's action; the others are reported as moves.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            // When a second finger goes down, getActionMasked is ACTION_POINTER_DOWN and
            // getActionIndex is 1. Pointer 1 is then queued with ACTION_POINTER_DOWN and pointer 0
            // as ACTION_MOVE, so every pointer is sent once per event.
            int action = i == event.getActionIndex() ? event.getActionMasked() : MotionEvent.ACTION_MOVE;
            EngineJNILib.queueMotionEvent(action, event.getX(i), event.getY(i), event.getPressure(i), event.getPointerId(i));
        }
        // Returning true consumes the event, so later moves and ups keep coming to this view.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        EngineJNILib.queueKeyEvent(keyCode, event.getScanCode(), KEY_DOWN);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        EngineJNILib.queueKeyEvent(keyCode, event.getScanCode(), KEY_UP);
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // false marks the connection as not a full editor, so committed text reaches the view as
        // key events rather than being edited in place.
        return new BaseInputConnection(this, false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        // The orientation is read here on the UI thread at the time of the change, and carried
        // into the runnable together with the size.
        final int orientation = activity.getResources().getConfiguration().orientation;
        renderThread.enqueue(new Runnable() {
            @Override
            public void run() {
                // resize runs before setOrientation, and both run on the render thread between
                // frames.
                EngineJNILib.resize(width, height);
                EngineJNILib.setOrientation(orientation);
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderThread.enqueue(new Runnable() {
            @Override
            public void run() {
                EngineJNILib.invalidateGraphicsDeviceObjects();
            }
        });
    }
}
