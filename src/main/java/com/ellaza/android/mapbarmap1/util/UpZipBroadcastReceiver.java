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

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast requires registering this receiver on a RsfManageActivity context; any other
        // context throws ClassCastException.
        RsfManageActivity rActivity = (RsfManageActivity) context;
        PendingIntent pendingIntent = intent.getParcelableExtra(BROADCAST_CATEGORY);
        if (pendingIntent != null) {
            // Unzips only when the extra is a PendingIntent whose target package starts with
            // "com.ellaza.android"; a missing extra is ignored.
            if (pendingIntent.getTargetPackage().startsWith(targetPackage)) {
                rActivity.upZip();
            }
        }
    }

    private final String targetPackage = "com.ellaza.android";

}
