// A stand-in for the BFG SDK, which this project does not ship: its game reporting.
package com.bigfishgames.bfglib;

import android.util.Log;

/**
 * Logs each reported event with its argument under the tag bfgGameReporting.
 */
public class bfgGameReporting {
    private static final String TAG = "bfgGameReporting";
    private static final bfgGameReporting instance = new bfgGameReporting();

    public static bfgGameReporting sharedInstance() {
        return instance;
    }

    public void logLevelStart(String level) { Log.i(TAG, "logLevelStart " + level); }
    public void logMainMenuShown() { Log.i(TAG, "logMainMenuShown"); }
    public void logRateMainMenuCanceled() { Log.i(TAG, "logRateMainMenuCanceled"); }
    public void logOptionsShown() { Log.i(TAG, "logOptionsShown"); }
    public void logPurchaseSuccessful() { Log.i(TAG, "logPurchaseSuccessful"); }
    public void logPurchaseMainMenuShown() { Log.i(TAG, "logPurchaseMainMenuShown"); }
    public void logPurchasePayWallShown(String payWall) { Log.i(TAG, "logPurchasePayWallShown " + payWall); }
    public void logLevelFinished(String level) { Log.i(TAG, "logLevelFinished " + level); }
    public void logMiniGameStart(String miniGame) { Log.i(TAG, "logMiniGameStart " + miniGame); }
    public void logMiniGameSkipped(String miniGame) { Log.i(TAG, "logMiniGameSkipped " + miniGame); }
    public void logMiniGameFinished(String miniGame) { Log.i(TAG, "logMiniGameFinished " + miniGame); }
    public void logAchievementEarned(String achievement) { Log.i(TAG, "logAchievementEarned " + achievement); }
    public void logTellAFriendTapped() { Log.i(TAG, "logTellAFriendTapped"); }
    public void logIAPButtonTapped(int button) { Log.i(TAG, "logIAPButtonTapped " + button); }
    public void logGameCompleted() { Log.i(TAG, "logGameCompleted"); }
}
