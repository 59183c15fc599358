/*
 * Handles the reply to one route request for NaviController, with requestType fixed at
 * construction. A non-200 status first counts as a failure: at most one spoken prompt, silence,
 * and a delayed message 5. A body is then checked, rewritten and handed to handleRouteData.
 * Success clears failure and matching state and sends message 1 or 3; any other outcome sends
 * message 2 or 4.
 */
package com.ellaza.android.navi;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.tools.Utils;

/**
 * 路线请求的联网回调
 **/
class RouteResponseListener implements HttpHandler.HttpHandlerListener {
    private NaviController controller;
    private final int requestType;

    RouteResponseListener(NaviController controller, int type) {
        this.controller = controller;
        this.requestType = type;
    }

    /**
     * A 200 reply with no body skips the prompt and message 5 and goes straight to the failure
     * path at the end.
     */
    public void onResponse(int responseCode, String statusMessage, byte[] data) {
        // A non-200 code does not return here, so a body that still arrives is parsed below.
        if (responseCode != 200) {
            DebugManager.println("[w]", "time=" + System.currentTimeMillis() + ";联网返回状态responseCode=" + responseCode);
            // speakEnabled allows the failure prompt only once until data arrives again.
            if (controller.speakEnabled) {
                controller.speakEnabled = false;
                controller.speakerManager.playFile("168.mp3", false);
            }

            // naviSilent and offRouteReported stay set until a route is handled.
            controller.naviSilent = true;
            controller.offRouteReported = true;
            // Message 5 backs off more with each failure: 10 s at speakLevel 0, then 12 s, then 14
            // s.
            controller.refreshHandler.sendEmptyMessageDelayed(5, controller.speakLevel * 2000 + 10000);
            controller.speakLevel += 1;
        }

        // Any body re-arms the failure prompt, even one that then fails the checks.
        if (data != null) {
            controller.speakEnabled = true;
            if (controller.checkRouteData(data)) {
                // rewriteRouteRequest runs only after checkRouteData passes, and handleRouteData
                // sees its output rather than the raw reply.
                byte[] routeData = controller.rewriteRouteRequest(data, requestType);
                // Only a route that passes both checks and is handled resets the failure state and
                // returns. Every other path falls through to the failure handling below.
                if (controller.handleRouteData(routeData, requestType)) {
                    controller.offRouteReported = false;
                    controller.excursionVoiceCount = 0;
                    controller.routeRequestLocked = false;
                    controller.naviSilent = false;
                    controller.speakLevel = 0;
                    // Route matching restarts from the start of the new route.
                    controller.onRoute = false;
                    controller.lastMatchedIndex = 0;
                    controller.matchedPoint = null;
                    // The rewritten bytes are saved, not the raw response.
                    Utils.writeData("/sdcard/mapbar/last_saved_route.bin", routeData);
                    // Pending POIs are replaced by an empty set on success and failure alike.
                    controller.requestPois = new MRoutePoisInfo();
                    if (requestType == 4) {
                        controller.refreshHandler.sendEmptyMessage(1);
                    } else {
                        controller.refreshHandler.sendEmptyMessage(3);
                    }

                    return;
                }
            } else {
                DebugManager.println("[w]", "time=" + System.currentTimeMillis() + ";checkData返回false");
            }
        } else {
            DebugManager.println("[w]", "time=" + System.currentTimeMillis() + ";联网返回数据buffer=" + data);
        }

        // Counts failed replies in a row; only a handled route resets it.
        controller.excursionVoiceCount += 1;
        controller.requestPois = new MRoutePoisInfo();
        // For type 4, requests stay locked and message 7 is scheduled 10 s later.
        if (requestType == 4) {
            controller.routeRequestLocked = true;
            controller.refreshHandler.sendEmptyMessageDelayed(7, 10000);
            controller.refreshHandler.sendEmptyMessage(2);
        } else {
            controller.refreshHandler.sendEmptyMessage(4);
        }

    }
}
