/*
 * Gives the tests a shared base: it launches EngineJNIActivity through Robolectric, reads the
 * engine's calls from ShadowLog and polls until expected ones appear. The render thread logs
 * concurrently with the test, so every check goes through waitFor, which keeps idling the main
 * looper so work posted back to the UI thread runs. stopRenderThread runs after each test and must
 * leave no render thread alive for the next one.
 */
package com.belvavik.application;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Launches EngineJNIActivity as Android does and reads what the engine stand-in logged. The
 * activity is never destroyed (onDestroy exits the process); its render thread is stopped after
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestCase {
    /**
     * Set by launch; both fields stay null in tests that never launch, which the after-hook
     * checks.
     */
    protected ActivityController<EngineJNIActivity> controller;
    protected EngineJNIActivity activity;

    /** Create, start, resume and window focus, as a launch from the home screen. */
    protected EngineJNIActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(EngineJNIActivity.class, intent).setup();
        // Window focus is given after setup; engine readiness depends on it, as the focus-loss
        // test shows.
        controller.windowFocusChanged(true);
        activity = controller.get();
        return activity;
    }

    /** Launches, lets the splash time pass and waits for the first engine frame. */
    protected EngineJNIActivity launchPastSplash() {
        launch(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EngineJNIActivity.SPLASH_DELAY_MS));
        // Any message starting with "run " marks the first frame.
        waitForEngine("run ");
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, not Robolectric's virtual clock, because the render
        // thread runs in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                List<String> log = engineLog();
                // The failure lists at most the last 20 messages; Math.max keeps the start at 0
                // for shorter logs.
                fail("timed out; the engine last received " + log.subList(Math.max(0, log.size() - 20), log.size()));
            }
            // Idling on each pass runs whatever the render thread posted to the main looper;
            // without it, a condition that waits on UI work would never hold.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every message the engine stand-in has logged, oldest first. */
    protected static List<String> engineLog() {
        return logs("EngineStub");
    }

    /** Every message logged under tag, oldest first. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // ShadowLog keeps every message from the whole test, so each call returns everything so
        // far, including lines that earlier waits already matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits until the engine stand-in logged a message starting with prefix, and returns it. */
    protected static String waitForEngine(String prefix) {
        // A one-element array lets the lambda hand out the match, because captured locals must be
        // effectively final.
        final String[] found = new String[1];
        waitFor(() -> {
            for (String message : engineLog()) {
                // The first matching message in log order wins, even one logged before this wait
                // began.
                if (message.startsWith(prefix)) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @After
    public void stopRenderThread() throws InterruptedException {
        if (activity != null && activity.renderThread != null) {
            // Advances virtual time past the splash delay first, so delayed main-looper tasks from
            // the launch run before shutdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EngineJNIActivity.SPLASH_DELAY_MS));
            activity.renderThread.shutdown();
            // The main looper keeps idling between short joins, so a render thread blocked on work
            // posted to the UI thread can still finish.
            while (activity.renderThread.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                activity.renderThread.join(5);
            }
        }
    }
}
