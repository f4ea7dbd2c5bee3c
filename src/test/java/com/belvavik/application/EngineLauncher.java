/*
 * Runs the whole program as one JUnit method: it launches from the launcher intent, passes the
 * splash, waits for the fifth frame, then pauses and resumes. It stops the render thread itself
 * before printing, so the printed log is complete; the after-hook's join loop then ends at once.
 */
package com.belvavik.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

/**
 * The program's start under Robolectric (not part of the test set): launches EngineJNIActivity as
 * Android does, lets the engine run frames past the splash, pauses and resumes it, and prints what
 * the engine stand-in received.
 */
public class EngineLauncher extends EngineTestCase {
    @Test
    public void start() throws InterruptedException {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EngineJNIActivity.SPLASH_DELAY_MS));
        waitForEngine("run frame=5");
        controller.pause();
        waitForEngine("setPause 1");
        controller.resume();
        Thread.sleep(100);
        // The sleep and this wait together hold until the last logged message is a frame again,
        // which shows frames resumed after setPause.
        waitFor(() -> engineLog().get(engineLog().size() - 1).startsWith("run "));
        stopRenderThread();
        for (String message : engineLog()) {
            System.out.println("engine received: " + message);
        }
    }
}
