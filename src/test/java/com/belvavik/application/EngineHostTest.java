/*
 * Checks how EngineJNIActivity hosts the engine under Robolectric: splash timing, lifecycle and
 * input forwarding, the screen keyboard, modal and exception dialogs, URL viewing, wallpaper, wake
 * lock, manifest metadata and locale ids. Each test launches through EngineTestCase and drives the
 * activity or its views on the main looper. It then waits until a matching line appears under the
 * EngineStub log tag, because engine calls arrive on the render thread rather than at once. The
 * after-hook in EngineTestCase stops the render thread, so a test may leave it running.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

public class EngineHostTest extends EngineTestCase {

    /**
     * True while any ImageView is a direct child of the content frame; the splash is taken to be
     * the only such view, and deeper children are not searched.
     */
    private boolean splashShown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchLoadsEngineAndKeepsSplashForItsDelay() throws InterruptedException {
        launch(new Intent());
        assertTrue(splashShown());
        // The init line carries the APK path, a null OBB path because the intent has no
        // KD_OBB_PATH extra, and the thread name in brackets, which shows init ran on the render
        // thread.
        assertTrue(waitForEngine("init ").startsWith("init apk=" + activity.getApkPath() + " obb=null [EngineRenderThread]"));
        assertTrue(activity.inputView.getParent() == activity.getRootLayout());

        // After half the delay in virtual time the splash must still show and no frame may be
        // logged. The real sleep gives the render thread time to log a frame if it started early,
        // and the idle then runs anything it posted back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EngineJNIActivity.SPLASH_DELAY_MS / 2));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splashShown());
        assertFalse(engineLog().toString().contains("run frame"));

        // The second half completes SPLASH_DELAY_MS, so frames start; waitFor's idling runs the
        // splash removal posted to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EngineJNIActivity.SPLASH_DELAY_MS / 2));
        waitForEngine("run frame");
        waitFor(() -> !splashShown());
    }

    @Test
    public void unreadableObbPathFinishesActivity() {
        launch(new Intent().putExtra("KD_OBB_PATH", "/no/such/main.obb"));
        // An OBB path that cannot be read finishes the activity before any render thread exists,
        // so the after-hook has nothing to stop.
        assertTrue(activity.isFinishing());
        assertNull(activity.renderThread);
    }

    @Test
    public void pauseResumeAndFocusReachEngine() {
        launchPastSplash();
        assertTrue(activity.renderThread.isReady());

        // pause clears readiness at once on the UI thread, while setPause reaches the engine later
        // on the render thread.
        controller.pause();
        assertFalse(activity.renderThread.isReady());
        waitForEngine("setPause 1");
        controller.resume();
        assertTrue(activity.renderThread.isReady());
        // The launch already logged one "setPause 0", so this holds only once a second one, from
        // this resume, follows it.
        waitFor(() -> engineLog().indexOf("setPause 0 [EngineRenderThread]") < engineLog().lastIndexOf("setPause 0 [EngineRenderThread]"));

        // Losing window focus on its own also clears readiness and is reported as setActive 0.
        controller.windowFocusChanged(false);
        assertFalse(activity.renderThread.isReady());
        waitForEngine("setActive 0");
    }

    @Test
    public void inputAndSurfaceReachEngine() {
        launchPastSplash();
        // ACTION_DOWN is logged as action=0, and the coordinates pass through unchanged.
        activity.inputView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        waitForEngine("queueMotionEvent action=0 x=10.0 y=20.0");
        activity.inputView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        waitForEngine("queueKeyEvent key=" + KeyEvent.KEYCODE_A + " scan=0 state=0");

        // Calling the surface callbacks directly plays the device's part. A size change reports
        // resize and the configuration's orientation, and destruction makes the engine drop its
        // graphics objects.
        activity.inputView.surfaceChanged(activity.inputView.getHolder(), 0, 800, 480);
        waitForEngine("resize 800x480");
        waitForEngine("setOrientation " + activity.getResources().getConfiguration().orientation);
        activity.inputView.surfaceDestroyed(activity.inputView.getHolder());
        waitForEngine("invalidateGraphicsDeviceObjects");
    }

    @Test
    public void screenKeyboardShowsAndItsAnswerReachesEngine() throws Exception {
        launchPastSplash();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.changeScreenKeyboardState(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Robolectric's input method does not answer; answer as the device's would.
        Field receiver = EngineJNIActivity.class.getDeclaredField("keyboardResultReceiver");
        receiver.setAccessible(true);
        ((ResultReceiver) receiver.get(activity)).send(InputMethodManager.RESULT_SHOWN, null);
        waitForEngine("screenKeyboardChanged 1");
        ((ResultReceiver) receiver.get(activity)).send(InputMethodManager.RESULT_UNCHANGED_HIDDEN, null);
        waitForEngine("screenKeyboardChanged 0");

        activity.changeScreenKeyboardState(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void modalMessageBoxReturnsChosenButtonWithInputOff() {
        launchPastSplash();
        // -5 marks that no button result has arrived yet. showModalMessageBox blocks the render
        // thread until a click, so the test polls for a change.
        final int[] result = {-5};
        // The empty third label must leave the neutral button hidden, as asserted below.
        activity.runOnRenderThread(() -> result[0] = activity.showModalMessageBox("Title", "Message", "Yes", "No", ""));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // Engine input stays off while the box is up and comes back on after the click.
        waitForEngine("setInputEnabled 0");

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> result[0] != -5);
        // Clicking the negative button, labelled with the second text "No", yields 1.
        assertEquals(1, result[0]);
        waitForEngine("setInputEnabled 1");
    }

    @Test
    public void openUrlStartsViewer() {
        launch(new Intent());
        activity.openUrl("https://example.com/page");
        // Idling runs the activity start if openUrl posts it to the main looper; the started
        // intent must be ACTION_VIEW with the given address as its data.
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.com/page", viewer.getDataString());
    }

    @Test
    public void deviceCallsWork() throws Exception {
        launch(new Intent());
        // The 2x2 image is read row by row, so pixels[1*2+0], BLUE, lands at x=0, y=1, which the
        // wallpaper bitmap check reads back.
        int[] pixels = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        assertTrue(activity.installWallpaper(pixels, 2, 2));
        assertEquals(Color.BLUE, shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 1));

        activity.acquirePartialWakeLock();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // checkXPromo is only required not to throw here.
        activity.checkXPromo();

        // With no application metadata the lookup returns null; once metadata is set on the
        // package info, the same key returns its value.
        assertNull(activity.getApplicationManifestString("game.id"));
        Bundle metaData = new Bundle();
        metaData.putString("game.id", "demo");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("demo", activity.getApplicationManifestString("game.id"));
    }

    @Test
    public void systemLocaleIdMapsLanguages() {
        // An activity that is built but not created is enough for this test. The activity field
        // stays null, so the after-hook skips it.
        EngineJNIActivity unstarted = Robolectric.buildActivity(EngineJNIActivity.class).get();
        Locale saved = Locale.getDefault();
        // Each row is language, country and expected id: Taiwan Chinese maps to CH, Portugal to
        // PTEU but Brazil to PT, and an empty locale falls back to EN.
        String[][] cases = {{"ja", "JP", "JP"}, {"ko", "KR", "KR"}, {"zh", "TW", "CH"}, {"pt", "PT", "PTEU"},
                {"pt", "BR", "PT"}, {"", "", "EN"}, {"de", "DE", "DE"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                assertEquals(c[2], unstarted.getSystemLocaleId());
            }
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when an
            // assertion fails, leaving later tests unaffected.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void exceptionDialogShowsAndOkDismisses() {
        launch(new Intent());
        activity.showExceptionDialog("Loading failed", new IllegalStateException("boom"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The message is the given title, a newline, then the exception's toString.
        assertEquals("Loading failed\njava.lang.IllegalStateException: boom", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
