package com.ellaza.android.map.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.maps.MapView;

/**
 * 地图提示服务，以动作"com.ellaza.android.map.sms.SmsAttentionService"启动(DownloadThread、RsfManager)。
 * showMsg为true时提示msg的文字；reloadMap为true时刷新地图，显示新装入或删除的离线数据。
 */
public class SmsAttentionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String msg = intent.getStringExtra("msg");
			if (intent.getBooleanExtra("showMsg", false) && msg != null) {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
			if (intent.getBooleanExtra("reloadMap", false)) {
				// 地图界面创建时把地图交给MapApplication(setmMapView)
				MapView mapView = ((MapApplication) getApplication()).getmMapView();
				if (mapView != null) {
					mapView.refresh();
				}
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
