/*
 * Hosts a native game engine in one full-screen activity. onCreate builds a root FrameLayout, an
 * optional splash image and a keyboard result receiver, then starts an EngineRenderThread that
 * drives the engine. Methods marked NativeCallable are the calls the native side makes back into
 * Java: they create helper objects for purchases, video, Facebook and the BFG SDK, and answer
 * device queries. Lifecycle callbacks pass pause, resume and window focus on to the BFG bridge,
 * the render thread and each registered video. Blocking calls post work to the UI thread and keep
 * pumping the engine until a result arrives, and both paths of onDestroy end in System.exit(0).
 */
package com.belvavik.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvavik.annotations.NativeCallable;
import com.belvavik.purchase.GooglePlay.GooglePlayStore;
import com.belvavik.purchase.storetype10.StoreType10Purchase;
import com.belvavik.purchase.storetype6.StoreType6Purchase;
import com.belvavik.purchase.storetype7.StoreType7Purchase;
import com.belvavik.purchase.storetype8.StoreType8Purchase;
import com.belvavik.purchase.storetype9.StoreType9Purchase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class EngineJNIActivity extends Activity {
    private static final String TAG = "EngineJNIActivity";
    /**
     * Minimum time the splash stays up. waitForSplashDelay measures it from splashStartTime, so a
     * splash added at 1000 ms of uptime holds the engine until 5000 ms.
     */
    public static final int SPLASH_DELAY_MS = 4000;
    /**
     * SDK level gating both the orientation request in onCreate and the OpenSL answer in
     * isOpenSLAvailable.
     */
    public static final int GINGERBREAD_SDK_INT = 9;
    /**
     * Passed as-is to setRequestedOrientation in onCreate.
     */
    public static final int LANDSCAPE_ORIENTATION = 6;

    /**
     * Every prepare, pump, input toggle and keyboard notice to the engine goes through this field.
     */
    public NativeEngine nativeEngine = new DefaultNativeEngine();
    /**
     * Only ever set to true, from onWindowFocusChanged; nothing in this class resets it.
     */
    boolean specialDevice;
    public EngineSurfaceView inputView;
    public EngineRenderThread renderThread;
    private PowerManager.WakeLock fullWakeLock;
    private PowerManager.WakeLock partialWakeLock;
    private ImageView splashImage;
    private boolean exitedByUser;
    /**
     * Copy-on-write lets the lifecycle loops iterate while createVideo or removeVideo change the
     * list, without ConcurrentModificationException.
     */
    List<EngineJNIVideo> videos = new CopyOnWriteArrayList<EngineJNIVideo>();
    private FrameLayout rootLayout = null;
    /**
     * One-element array reused by getProcessMemoryUsage so each call avoids a new allocation.
     */
    private int[] pidArray = new int[1];
    /**
     * Filled in place by each getFreeMemory call.
     */
    private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    private long splashStartTime;
    private BfgSdkBridge bfgManager;
    private XPromoManager xPromoManager;
    /**
     * Built in onCreate and handed to showSoftInput, so the engine hears whether the keyboard
     * really appeared.
     */
    private ResultReceiver keyboardResultReceiver;

    /**
     * Showing passes keyboardResultReceiver, which later reports the keyboard state to the engine.
     * Hiding passes no receiver, so this path sends no screenKeyboardChanged.
     */
    final void updateKeyboardState(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (show) {
                imm.showSoftInput(inputView, 0, keyboardResultReceiver);
            } else {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    /**
     * A board that matches no branch leaves the earlier value. For example, board "inc" on SDK 10
     * sets the flag, while "shooteru" on SDK 10 fails the SDK < 10 test and is skipped.
     */
    private void detectSpecialDevice() {
        if (Build.BOARD.equals("mecha") || Build.BOARD.equals("marvel") || Build.BOARD.equals("marvelc")) {
            specialDevice = true;
        } else if ((Build.VERSION.SDK_INT < 10 && Build.BOARD.equals("shooteru")) || Build.BOARD.equals("supersonic")) {
            specialDevice = true;
        } else if (Build.VERSION.SDK_INT >= 10 && Build.BOARD.equals("inc")) {
            specialDevice = true;
        }
    }

    private void createWakeLocks() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The full lock adds ON_AFTER_RELEASE and is the one toggled by setWakeLock. The partial
        // lock is only taken with a timeout.
        fullWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        partialWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        // Without reference counting, one release undoes any number of acquires. Three
        // setWakeLock(true) calls therefore need a single setWakeLock(false).
        fullWakeLock.setReferenceCounted(false);
        partialWakeLock.setReferenceCounted(false);
    }

    /**
     * Runs at teardown. Afterwards both fields are null, so the wake-lock methods must not be
     * called again.
     */
    private void releaseWakeLocks() {
        if (fullWakeLock != null && fullWakeLock.isHeld()) {
            fullWakeLock.release();
        }
        fullWakeLock = null;
        if (partialWakeLock != null && partialWakeLock.isHeld()) {
            partialWakeLock.release();
        }
        partialWakeLock = null;
    }

    /**
     * Order matters: the static GL ES version is set before the thread is constructed. Both wake
     * locks exist before start(), so they are ready before the thread runs any code.
     */
    private void startRenderThread() {
        xPromoManager = new XPromoManager(this);
        xPromoManager.initialize();
        nativeEngine.prepare();
        EngineRenderThread.setGlEsVersion(getGlEsVersion());
        renderThread = new EngineRenderThread(this);
        createWakeLocks();
        renderThread.start();
    }

    private int getGlEsVersion() {
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16. For example, 0x00020000 is 2.0 and 0x00030001 is 3.1.
        return ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
    }

    public EngineRenderThread getRenderThread() {
        return renderThread;
    }

    public void removeVideo(EngineJNIVideo video) {
        videos.remove(video);
    }

    /**
     * When the caller is already the render thread, the runnable runs inline and so never waits on
     * its own queue. Any other thread only enqueues it and returns at once.
     */
    public void runOnRenderThread(Runnable runnable) {
        if (renderThread == Thread.currentThread()) {
            runnable.run();
        } else {
            renderThread.enqueue(runnable);
        }
    }


    public void showExceptionDialog(String title, Exception exception) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Report Exception");
        builder.setMessage(title + "\n" + exception.toString());
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new ExceptionDialogListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The 10 ms sleep keeps the busy-wait loops that call this from spinning the CPU, and an
     * interrupt just cuts the sleep short. Waiting dialogs pass true, and the splash wait passes
     * false.
     */
    public void pumpEngine(boolean checkReadyToShutdown) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
        nativeEngine.pump(checkReadyToShutdown);
    }

    public BfgSdkBridge getBfgManager() {
        return bfgManager;
    }

    /**
     * Null when the activity was launched without the extra, in which case onCreate skips the
     * readability check.
     */
    public String getObbPath() {
        return getIntent().getStringExtra("KD_OBB_PATH");
    }

    @NativeCallable
    public void changeScreenKeyboardState(final boolean show) {
        // Input method calls must happen on the UI thread, so the flag rides a runnable posted
        // there.
        KeyboardToggleRunnable keyboardToggleRunnable = new KeyboardToggleRunnable(this);
        keyboardToggleRunnable.show = show;
        runOnUiThread(keyboardToggleRunnable);
    }

    @NativeCallable
    public void checkXPromo() throws Exception {
        // Reports the missing jar to the native caller as an exception rather than a false return.
        if (!xPromoManager.isAvailable()) {
            throw new Exception("XPromo can't be initialized because xpromo_android.jar is missed");
        }
    }

    @NativeCallable
    public EngineJNIBFGSdk createBFGSdk() throws Exception {
        if (!ActivityUtils.hasBfgActivities(this)) {
            throw new Exception("BFG activities not found in AndroidManifest.xml");
        }
        return new EngineJNIBFGSdk(this);
    }

    @NativeCallable
    public EngineJNIFBConnect createFBConnect() {
        return new EngineJNIFBConnect(this);
    }

    @NativeCallable
    public EngineJNIPurchaseService createPurchaseService(long nativeHandle, int storeType, HashMap properties) throws Exception {
        PurchaseStore store;
        switch (storeType) {
            case EngineJNIPurchaseService.STORE_TYPE_6:
                store = new StoreType6Purchase(this, nativeHandle, properties);
                break;
            case EngineJNIPurchaseService.STORE_TYPE_7:
                store = new StoreType7Purchase(this, nativeHandle, properties);
                break;
            case EngineJNIPurchaseService.STORE_TYPE_9:
                store = new StoreType9Purchase(this, nativeHandle, properties);
                break;
            case EngineJNIPurchaseService.STORE_TYPE_8:
                store = new StoreType8Purchase(this, nativeHandle, properties);
                break;
            case EngineJNIPurchaseService.STORE_TYPE_10:
                store = new StoreType10Purchase(this, nativeHandle, properties);
                break;
            case EngineJNIPurchaseService.STORE_TYPE_5:
                store = new GooglePlayStore(this, nativeHandle, properties);
                break;
            default:
                throw new Exception("Can't create Android store by type = " + storeType);
        }
        return new EngineJNIPurchaseService(store, storeType);
    }

    @NativeCallable
    public EngineJNIVideo createVideo() {
        // Registered so the lifecycle and focus loops reach it; removeVideo takes it back out.
        EngineJNIVideo video = new EngineJNIVideo(this);
        videos.add(video);
        return video;
    }

    public String getApkPath() {
        return getApplicationInfo().sourceDir;
    }

    public void enableEngineInput() {
        nativeEngine.setInputEnabled(true);
    }

    public void disableEngineInput() {
        nativeEngine.setInputEnabled(false);
    }

    /**
     * Because the field is nulled, repeated calls return at once. Clearing the drawable drops the
     * image's reference to its picture.
     */
    public void removeSplashImage() {
        if (splashImage == null) {
            return;
        }
        ViewParent splashParent = splashImage.getParent();
        if (splashParent != null) {
            ((ViewGroup) splashParent).removeView(splashImage);
        }
        splashImage.setImageDrawable(null);
        splashImage = null;
    }

    @NativeCallable
    public String getApplicationManifestString(String key) {
        return ActivityUtils.getManifestString(this, key);
    }

    @NativeCallable
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @NativeCallable
    public int getDisplayDpi() {
        return ActivityUtils.getDisplayMetrics(this).densityDpi;
    }

    @NativeCallable
    public int getDisplayHeight() {
        return ActivityUtils.getDisplayMetrics(this).heightPixels;
    }

    @NativeCallable
    public int getDisplayWidth() {
        return ActivityUtils.getDisplayMetrics(this).widthPixels;
    }

    @NativeCallable
    public long getFreeMemory() {
        // availMem is the memory available to the whole system, in bytes, not this process's
        // share.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    @NativeCallable
    public String getInternalDataPath() {
        String internalStorage;
        try {
            // The trailing slash lets native code append file names directly. If getFilesDir
            // throws, the fallback builds the /data/data/<package>/files/ form by hand.
            internalStorage = getFilesDir().getAbsolutePath() + "/";
        } catch (Throwable ex) {
            internalStorage = Environment.getDataDirectory().getAbsolutePath() + "/data/" + getPackageName() + "/files/";
        }
        return internalStorage;
    }

    @NativeCallable
    public long getProcessMemoryUsage() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        pidArray[0] = android.os.Process.myPid();
        // getTotalPss is in kilobytes. Multiplying by 1024L gives bytes in long arithmetic, so
        // 51200 KB becomes 52428800 with no int overflow.
        return activityManager.getProcessMemoryInfo(pidArray)[0].getTotalPss() * 1024L;
    }


    @NativeCallable
    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    @NativeCallable
    public String getSystemLocaleId() {
        // Returns the uppercased language with a few remaps: "ja" becomes JP, "ko" becomes KR, and
        // any "zh" variant becomes CH. Portuguese with country PT becomes PTEU, Portuguese
        // elsewhere stays PT, and an empty language becomes EN. The country matters only for the
        // Portuguese case.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        language = language.toUpperCase();
        country = country.toUpperCase();
        if ("JA".equals(language)) {
            language = "JP";
        }
        if ("KO".equals(language)) {
            language = "KR";
        }
        if (language.startsWith("ZH")) {
            language = "CH";
        }
        if ("PT".equals(language) && "PT".equals(country)) {
            language = "PTEU";
        }
        if (language == null || language.length() == 0) {
            language = "EN";
        }
        return language;
    }

    /**
     * Busy-waits by pumping the engine until SPLASH_DELAY_MS have passed since the splash was
     * added. It returns at once when there is no splash or after removeSplashImage.
     */
    public void waitForSplashDelay() {
        if (splashImage != null) {
            Log.d(TAG, "waitForSplashDelay");
            while (SystemClock.elapsedRealtime() - splashStartTime < SPLASH_DELAY_MS) {
                pumpEngine(false);
            }
            Log.d(TAG, "waitForSplashDelay end");
        }
    }

    /**
     * setContentView replaces everything the window shows, including a splash added earlier
     * through addContentView.
     */
    public void showRootLayout() {
        setContentView(rootLayout);
    }

    @NativeCallable
    public boolean installWallpaper(int[] image, int width, int height) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        boolean result = false;
        Bitmap bitmap = Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888);
        try {
            wallpaperManager.setBitmap(bitmap);
            result = true;
        } catch (IOException e) {
        }
        return result;
    }

    @NativeCallable
    public boolean isOpenGLES20Supported() {
        return getGlEsVersion() >= 0x00020000;
    }

    @NativeCallable
    public boolean isOpenSLAvailable() {
        // Answered from the SDK level alone.
        return Build.VERSION.SDK_INT >= GINGERBREAD_SDK_INT;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Setting the flag first makes onDestroy take the full teardown path instead of exiting at
     * once.
     */
    public void exitByUser() {
        exitedByUser = true;
        finish();
    }

    public void acquirePartialWakeLock() {
        // The 120000 ms timeout releases the lock by itself after two minutes.
        partialWakeLock.acquire(120000L);
    }


    /**
     * The empty body swallows the back key, so the system never finishes the activity from it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.w(TAG, "activity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create BFG manager
        if (ActivityUtils.hasBfgActivities(this)) {
            Log.i(TAG, "EngineBFGSdk onCreate");
            bfgManager = new BfgSdkBridge(this);
            // If initialization fails, onCreate stops here with no layout, splash or render
            // thread. renderThread stays null, which is why onPause, onResume,
            // onWindowFocusChanged and onDestroy test it.
            if (!bfgManager.initialize(this, savedInstanceState)) {
                bfgManager = null;
                return;
            }
            Log.i(TAG, "EngineBFGSdk create success");
        }

        if (Build.VERSION.SDK_INT >= GINGERBREAD_SDK_INT) {
            setRequestedOrientation(LANDSCAPE_ORIENTATION);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);

        // The Handler is made on the UI thread, so results arrive there. The two hidden codes
        // report false, and every other code, such as shown or unchanged-shown, reports true.
        keyboardResultReceiver = new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                if ((resultCode == InputMethodManager.RESULT_HIDDEN) || (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN)) {
                    nativeEngine.screenKeyboardChanged(false);
                } else {
                    nativeEngine.screenKeyboardChanged(true);
                }
            }
        };

        String pathToOBBFile = getObbPath();
        if (pathToOBBFile != null) {
            // An unreadable OBB finishes the activity before the render thread exists.
            // exitedByUser is false, so onDestroy exits the process straight away.
            if (!new File(pathToOBBFile).canRead()) {
                finish();
                return;
            }
        }

        // splashStartTime is recorded only when a splash exists, and waitForSplashDelay relies on
        // that pairing.
        splashImage = ActivityUtils.createSplashImage(this);
        if (splashImage != null) {
            addContentView(splashImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            splashStartTime = SystemClock.elapsedRealtime();
        }
        startRenderThread();
    }

    @Override
    protected void onDestroy() {
        // Without a prior exitByUser, the process exits right after super.onDestroy. That skips
        // the render-thread join, the wake-lock release and the XPromo release, and System.exit
        // does not return.
        if (!exitedByUser) {
            Log.w(TAG, "done onDestroy(), exitedByUser = " + exitedByUser);
            super.onDestroy();
            System.exit(0);
        }
        Log.w(TAG, "onDestroy()");
        // shutdown then join makes the render thread stop before the wake locks and XPromo are
        // released. A failure while joining is only logged, and teardown continues.
        if (renderThread != null) {
            renderThread.shutdown();
            try {
                Log.w(TAG, "before join()");
                renderThread.join();
                Log.w(TAG, "after join()");

            } catch (Exception e) {
                Log.w(TAG, "Problem stopping thread: " + e);
            }
            renderThread = null;
            Log.w(TAG, "Finished waiting for GL thread");
        }
        releaseWakeLocks();
        if ( xPromoManager != null ) {
            xPromoManager.release();
        }

        super.onDestroy();
        Log.w(TAG, "done onDestroy()");
        System.exit(0);
    }

    @Override
    protected void onPause() {
        Log.w(TAG, "activity onPause");
        super.onPause();
        if (bfgManager != null) {
            bfgManager.pause(this);
        }
        if (renderThread != null) {
            renderThread.pause();
        }
        for (EngineJNIVideo video : videos) {
            video.onPause();
        }
    }

    @Override
    protected void onResume() {
        Log.w(TAG, "activity onResume");
        super.onResume();
        if (bfgManager != null) {
            bfgManager.resume(this);
        }
        if (renderThread != null) {
            renderThread.resumeEngine();
        }
        for (EngineJNIVideo video : videos) {
            video.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bfgManager != null) {
            bfgManager.startUsingService(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "hasFocus = " + hasFocus);
        if (hasFocus) {
            detectSpecialDevice();
        }
        super.onWindowFocusChanged(hasFocus);
        if (renderThread != null) {
            renderThread.setWindowFocus(hasFocus);
        }
        for (EngineJNIVideo video : videos) {
            video.setWindowFocus(hasFocus);
        }
    }

    @NativeCallable
    public void openUrl(String url) {
        // Opening the URL happens on the UI thread through the posted runnable.
        runOnUiThread(new OpenUrlRunnable(this, url));
    }

    @NativeCallable
    public void setWakeLock(boolean acquire) {
        if (acquire) {
            fullWakeLock.acquire();
        } else {
            fullWakeLock.release();
        }
    }

    @NativeCallable
    public int showModalMessageBox(String title, String message, String btn1, String btn2, String btn3) {
        ModalMessageTask modalMessage = new ModalMessageTask(this);
        modalMessage.title = title;
        modalMessage.message = message;
        modalMessage.firstButton = btn1;
        modalMessage.secondButton = btn2;
        modalMessage.thirdButton = btn3;

        try {
            disableEngineInput();
            ActivityUtils.runAndWait(this, modalMessage, true);
            while (modalMessage.result == -2 || !renderThread.isReady()) {
                pumpEngine(true);
            }
        } finally {
            enableEngineInput();
        }
        return modalMessage.result;
    }
}
