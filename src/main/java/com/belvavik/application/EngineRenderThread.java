/*
 * Drives the native engine on a dedicated thread. The constructor runs on the UI thread and
 * attaches an EngineSurfaceView, whose callbacks feed tasks into this thread's queue. run
 * initializes the engine, waits out the splash delay, asks the UI thread to remove the splash,
 * then loops until shutdown: each pass first drains the queue, then runs an engine frame or pumps
 * the engine through the activity. Pause and focus changes set volatile flags that isReady reads
 * at once, and they also queue the matching native call, so the engine receives those calls in
 * order on this thread.
 */
package com.belvavik.application;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Owns the engine's life: loads it with the APK and OBB paths, waits out the splash, then runs
 * queued tasks and one engine frame per pass while ready, idling otherwise, until shutdown.
 */
public class EngineRenderThread extends Thread {
    private static final String TAG = "EngineRenderThread";
    /**
     * Same encoding as ActivityInfo.reqGlEsVersion; kept for the engine.
     */
    static int glEsVersion;

    private final EngineJNIActivity activity;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
    /**
     * Written only by run and read by isReady from any thread, hence volatile. It stays false when
     * init fails, so isReady then always returns false.
     */
    private volatile boolean loaded;
    private volatile boolean paused;
    private volatile boolean windowFocused;
    private volatile boolean shutdown;

    public static void setGlEsVersion(int version) {
        glEsVersion = version;
    }

    /**
     * Runs on the UI thread: creates the engine's view and puts it into the root layout.
     */
    public EngineRenderThread(EngineJNIActivity activity) {
        super(TAG);
        this.activity = activity;
        activity.inputView = new EngineSurfaceView(activity, this);
        activity.getRootLayout().addView(activity.inputView);
    }

    @Override
    public void run() {
        loaded = EngineJNILib.init(activity, this, activity.getAssets(), activity.getApkPath(), activity.getObbPath());
        if (!loaded) {
            Log.e(TAG, "engine init failed");
            return;
        }
        // Blocks this thread until the activity's splash delay is over, so the engine's first
        // frame runs only after it.
        activity.waitForSplashDelay();
        post(new Runnable() {
            @Override
            public void run() {
                activity.removeSplashImage();
            }
        });
        // shutdown is checked only at the top of each pass, so the pass already under way
        // finishes, and EngineJNILib.done then runs on this thread after the last pass.
        while (!shutdown) {
            Runnable task;
            // Draining the whole queue first means a resize or pause queued before this pass is
            // applied before the frame it affects. Tasks added while the queue is draining also
            // run in this pass.
            while ((task = tasks.poll()) != null) {
                task.run();
            }
            if (isReady()) {
                EngineJNILib.run();
            } else {
                // When paused, unfocused or not loaded, the engine is pumped with
                // checkReadyToShutdown false instead of running a frame.
                activity.pumpEngine(false);
            }
        }
        EngineJNILib.done();
    }

    /**
     * Runs the task on this thread before the next frame.
     */
    public void enqueue(Runnable task) {
        tasks.add(task);
    }

    /**
     * Runs the task on the UI thread.
     */
    public void post(Runnable task) {
        activity.runOnUiThread(task);
    }

    public void pause() {
        setPaused(true);
    }

    /**
     * Thread.resume is final, so the engine's resume has its own name.
     */
    public void resumeEngine() {
        setPaused(false);
    }

    private void setPaused(final boolean pause) {
        // The flag is set at once, so isReady changes on the next pass; the native setPause runs
        // later on this thread, in queue order.
        paused = pause;
        enqueue(new Runnable() {
            @Override
            public void run() {
                EngineJNILib.setPause(pause);
            }
        });
    }

    public void setWindowFocus(final boolean hasFocus) {
        windowFocused = hasFocus;
        enqueue(new Runnable() {
            @Override
            public void run() {
                EngineJNILib.setActive(hasFocus);
            }
        });
    }

    /**
     * The engine may go on when it is loaded, not paused and its window has focus.
     */
    public boolean isReady() {
        return loaded && !paused && windowFocused;
    }

    public void shutdown() {
        shutdown = true;
    }
}
