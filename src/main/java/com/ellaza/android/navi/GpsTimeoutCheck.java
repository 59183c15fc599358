/*
 * Runnable for its own thread that polls the shared NaviConfigs.mIsScanForGps flag. On a GPS
 * timeout it resets the controller's navigation and route-matching fields, which it writes
 * directly, and plays a prompt. It runs only while something else has set the flag before starting
 * it.
 */
package com.ellaza.android.navi;

/**
 * 定时检查GPS定位是否超时
 **/
class GpsTimeoutCheck implements Runnable {
    private NaviController controller;

    GpsTimeoutCheck(NaviController controller) {
        this.controller = controller;
    }

    public void run() {
        // Runs until mIsScanForGps is cleared. The timeout fires only when not simulating and no
        // fix has come for over 15 s, and it clears the flag, so the loop ends after that pass.
        while (NaviConfigs.mIsScanForGps) {
            if (!controller.isSimulating() && System.currentTimeMillis() - controller.lastLocationTime > 15000) {
                controller.realNavigating = false;
                controller.onRoute = false;
                controller.lastMatchedIndex = 0;
                controller.matchedPoint = null;
                NaviConfigs.mIsScanForGps = false;
                controller.playVoice("42.mp3", false);
            }

            try {
                // With a 3 s poll, a timeout is seen 15 to 18 s after the last fix.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // An interrupt only cuts one sleep short; the loop keeps going while the flag is
                // set.
                e.printStackTrace();
            }
        }

    }
}
