// A stand-in for the BFG SDK, which this project does not ship: its rating prompt.
package com.bigfishgames.bfglib;

/**
 * Asks the player once for a rating, on the manager's activity, until reset.
 */
public class bfgRating {
    private static boolean asked;

    public static void mainMenuRateApp() {
        if (asked) {
            return;
        }
        asked = true;
        bfgUtils.displayAlertWithTitle(bfgManager.sharedInstance().activity, "Rate this game", "Enjoying it? Please rate it.");
    }

    public static void reset() {
        asked = false;
    }
}
