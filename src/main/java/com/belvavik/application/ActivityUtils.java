/*
 * Static helpers the activity calls with itself as argument: they read the package's declared
 * activities and application meta-data through the package manager, measure the default display,
 * build a stretched image from a drawable looked up by name, and run a DeferredAction on the UI
 * thread. runAndWait is the only helper that crosses threads. It runs the action inline when
 * called on the main looper; otherwise it posts the action and, if asked, blocks on a latch until
 * the action has run.
 */
package com.belvavik.application;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.concurrent.CountDownLatch;

/**
 * Static helpers of the activity: manifest lookups, display metrics, the splash image, and running
 * work on the UI thread.
 */
public final class ActivityUtils {
    /**
     * Compared with startsWith against each ActivityInfo.name, so an activity in any subpackage of
     * this prefix also counts.
     */
    private static final String BFG_PACKAGE_PREFIX = "com.bigfishgames.";

    private ActivityUtils() {
    }

    /**
     * True when the manifest declares an activity from one of the BFG SDK's packages.
     */
    static boolean hasBfgActivities(Activity activity) {
        try {
            ActivityInfo[] activities = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            // activities is null when the manifest declares none, and the method then falls
            // through to false; it also returns false when the package lookup throws.
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    if (info.name.startsWith(BFG_PACKAGE_PREFIX)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * The application's meta-data value for key, or null when there is none.
     */
    static String getManifestString(Activity activity, String key) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Any meta-data type is returned through toString, so an integer entry comes back as
            // its decimal text. A missing bundle and a missing key both give null.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * An image of the app's "splash" drawable, or null when the app has none.
     */
    static ImageView createSplashImage(Activity activity) {
        // getIdentifier returns 0 when no drawable of that name exists, and in that case the
        // method returns null rather than an empty view.
        int id = activity.getResources().getIdentifier("splash", "drawable", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        ImageView image = new ImageView(activity);
        // FIT_XY stretches the image to fill the view in both directions and ignores its aspect
        // ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(id);
        return image;
    }

    /**
     * Runs the action on the UI thread, inline when already there. With wait set, the caller is
     * blocked until the action has run.
     */
    static void runAndWait(Activity activity, final DeferredAction action, boolean wait) {
        // Posting from the UI thread and then waiting on the latch would deadlock, because the
        // posted runnable could only run after this method returned. Running inline avoids that.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.onReady();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    action.onReady();
                } finally {
                    done.countDown();
                }
            }
        });
        if (wait) {
            try {
                done.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can see it. The method then returns,
                // and the action may not have run yet.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Does exactly what runAndWait does with the same arguments.
     */
    static void runTask(Activity activity, DeferredAction task, boolean wait) {
        runAndWait(activity, task, wait);
    }
}
