/*
 * Robolectric tests that launch the activity, create the SDK bridge through createBFGSdk, and
 * check what reaches the engine and which dialogs are shown. Engine calls are checked as log
 * strings that name the handle and the thread, read through waitForEngine. SDK calls are checked
 * through per-tag logs and through the latest or all shown dialogs. Notifications are posted on
 * the default NSNotificationCenter, which is the path the bridge listens on.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgSplash;
import com.bigfishgames.purchase.bfgPurchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The BFG SDK bridge as a BFG game uses it, with the SDK's stand-in.
 */
public class BfgTest extends EngineTestCase {

    /** Declares a BFG SDK activity, as a BFG game's manifest does, launches and creates the SDK. */
    private EngineJNIBFGSdk launchBfgGame(boolean pastSplash) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering an activity class under the prefix that hasBfgActivities looks for is what
        // lets createBFGSdk succeed; the test without it expects an exception.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, "com.bigfishgames.bfglib.bfgActivity"));
        // Only the notification test launches past the splash; the other callers need only a
        // created SDK and never wait for the render thread.
        if (pastSplash) {
            launchPastSplash();
        } else {
            launch(new Intent());
        }
        return activity.createBFGSdk();
    }

    private static String title(Dialog dialog) {
        // The cast means every dialog passed here must be an AlertDialog, or the cast throws.
        return shadowOf((AlertDialog) dialog).getTitle().toString();
    }

    private static void postMainMenu() {
        NSNotificationCenter.defaultCenter().postNotification(new NSNotification(bfgManager.BFGPROMODASHBOARD_NOTIFICATION_MAINMENU, null));
    }

    @Test
    public void notificationsReachTheEngineOnTheRenderThread() throws Exception {
        EngineJNIBFGSdk sdk = launchBfgGame(true);
        // A non-null bridge together with the Cold Start log shows the SDK was started on the
        // first create.
        assertTrue(activity.getBfgManager() != null && logs("AndroidActivity").contains("Cold Start"));
        assertTrue(logs("bfgManager").contains("startBranding"));
        // The pause and resume cycle must produce a Warm Start log in addition to the earlier Cold
        // Start.
        controller.pause().resume();
        assertTrue(logs("AndroidActivity").contains("Warm Start"));

        // 42 is the handle given to init; the expected strings check that the same number reaches
        // the engine.
        sdk.init(42);
        postMainMenu();
        // The expected text names the thread, which shows that MainMenuRunnable ran on
        // EngineRenderThread and not on the thread that posted.
        assertEquals("onMainMenu handle=42 [EngineRenderThread]", waitForEngine("onMainMenu"));
        sdk.showMoreGames();
        Dialog moreGames = ShadowDialog.getLatestDialog();
        assertEquals("More Games", title(moreGames));
        // Dismissing the more-games dialog is what triggers the close callback, which the engine
        // receives as onSplashScreenFinished.
        moreGames.dismiss();
        assertEquals("onSplashScreenFinished handle=42 [EngineRenderThread]", waitForEngine("onSplashScreenFinished"));

        // After done a main menu no longer reaches the engine: the render thread runs its tasks in
        // order, so it would have run before the marker.
        sdk.done();
        postMainMenu();
        // An array rather than a local boolean, because the lambda cannot assign to a captured
        // local.
        final boolean[] ran = new boolean[1];
        activity.runOnRenderThread(() -> ran[0] = true);
        waitFor(() -> ran[0]);
        // A count of 1 means only the main menu posted before done reached the engine.
        assertEquals(1, engineLog().stream().filter(m -> m.startsWith("onMainMenu")).count());
        // Only the more-games dialog may have been shown during the whole test.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bfgLogConvertsTextArguments() throws Exception {
        EngineJNIBFGSdk sdk = launchBfgGame(false);
        // Each call must add exactly one line under bfgGameReporting, the event name followed by
        // its argument, in call order.
        sdk.bfgLog("logIAPButtonTapped", new ArrayList<Object>(Arrays.asList("3")));
        sdk.bfgLog("logLevelStart", new ArrayList<Object>(Arrays.asList("forest")));
        assertEquals(Arrays.asList("logIAPButtonTapped 3", "logLevelStart forest"), logs("bfgGameReporting"));
        try {
            sdk.bfgLog("logUnknownEvent", new ArrayList<Object>());
            fail();
        } catch (Exception expected) {
            // An unknown event name must surface as NoSuchMethodException from the reflective
            // lookup, not be logged or swallowed.
            assertTrue(expected instanceof NoSuchMethodException);
        }
    }

    @Test
    public void resetSplashClearsTheNewsletterFlagWithAnAlert() throws Exception {
        EngineJNIBFGSdk sdk = launchBfgGame(false);
        // The flag is set first so that the reset has something to clear.
        bfgSplash.setNewsletterSent(true);
        // resetSplash is private, so the test reaches it by reflection with setAccessible.
        Method resetSplash = EngineJNIBFGSdk.class.getDeclaredMethod("resetSplash");
        resetSplash.setAccessible(true);
        resetSplash.invoke(sdk);
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Newsletter Splash Reset", alert.getTitle().toString());
        assertEquals("The Newsletter Splash Flag has been reset.", alert.getMessage().toString());
        sdk.displayNewsletter();
        assertEquals("Newsletter", title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void withoutBfgActivitiesThereIsNoBridgeAndNoSdk() {
        // A plain launch registers no activity under the prefix, so hasBfgActivities returns false
        // and no bridge is created.
        launch(new Intent());
        assertNull(activity.getBfgManager());
        try {
            activity.createBFGSdk();
            fail();
        } catch (Exception expected) {
            // The exact message text is part of what this test checks.
            assertEquals("BFG activities not found in AndroidManifest.xml", expected.getMessage());
        }
    }

    /** A wrong reflected signature would throw, show the bridge's exception dialog or answer false. */
    @Test
    public void theOtherCallsReachTheSdk() throws Exception {
        EngineJNIBFGSdk sdk = launchBfgGame(false);
        sdk.showTerms();
        sdk.showPrivacy();
        sdk.showSupport();
        sdk.resetRating();
        sdk.rateApp();
        // The titles must follow call order; resetRating shows no dialog, so five calls yield four
        // titles.
        List<String> titles = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            titles.add(title(dialog));
        }
        assertEquals(Arrays.asList("Terms of Use", "Privacy Policy", "Support", "Rate this game"), titles);

        BfgSdkBridge bridge = activity.getBfgManager();
        // markPaid sets the SDK's record for gold; the bridge must read it through isPurchased and
        // clear it through cancelPurchase.
        bfgPurchase.markPaid("gold");
        assertTrue(bridge.isPurchased("gold"));
        bridge.cancelPurchase("gold");
        assertFalse(bridge.isPurchased("gold"));
    }
}
