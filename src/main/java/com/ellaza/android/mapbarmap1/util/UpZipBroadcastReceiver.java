/*
 * Broadcast receiver that calls upZip on the RsfManageActivity it was built with. It acts only
 * when the broadcast carries a PendingIntent under the extra key "mapbarTargetPackage" whose
 * target package starts with "com.ellaza.android"; any other broadcast is ignored.
 */
package com.ellaza.android.mapbarmap1.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.android.mapbarmap1.user.RsfManageActivity;

/**
 * 接收解压广播类
 */
public class UpZipBroadcastReceiver extends BroadcastReceiver {

    public static final String BROADCAST_ACTION = "com.ellaza.rsf.upzip";

    public static final String BROADCAST_CATEGORY = "mapbarTargetPackage";

    // 注册本接收者的界面(接收时传入的context可能不是该界面)
    private final RsfManageActivity activity;

    public UpZipBroadcastReceiver(RsfManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The stored activity is used rather than the context argument, which may be a different
        // component.
        RsfManageActivity rActivity = activity;
        PendingIntent pendingIntent = intent.getParcelableExtra(BROADCAST_CATEGORY);
        if (pendingIntent != null) {
            // Unzips only when the extra is a PendingIntent whose target package starts with
            // "com.ellaza.android"; a missing extra is ignored.
            if (pendingIntent.getTargetPackage().startsWith(targetPackage)) {
                rActivity.upZip();
            }
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this prefix is set before
     * onReceive can be called.
     */
    private final String targetPackage = "com.ellaza.android";

}
