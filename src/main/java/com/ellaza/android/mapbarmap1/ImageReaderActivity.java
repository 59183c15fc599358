/*
 * Shows a title-less screen where the user turns the gas and hotel map layers on or off. Tapping
 * either row flips its checkbox. The confirm button saves both choices to the default shared
 * preferences and adds or removes the matching web overlays on the MapView held by MapApplication.
 * It then sets the application's back lock and closes. Resume and pause are forwarded to the
 * MapbarExternal statistics hooks.
 */
package com.ellaza.android.mapbarmap1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.ellaza.android.maps.MapView;
import com.ellaza.android.statistics.MapbarExternal;

public class ImageReaderActivity extends Activity implements View.OnClickListener {
	private RelativeLayout ll_gas;
	private RelativeLayout ll_hotel;
	private Button btn_ok;
	private CheckBox cb_gas;
	private CheckBox cb_hotel;
	public static final String CB_GAX_CHECKED = "cb_gas_checked";
	public static final String CB_HOTEL_CHECKED = "cb_hotel_checked";
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_imageready);
		ll_gas = (RelativeLayout) findViewById(R.id.ll_gas);
		ll_hotel = (RelativeLayout) findViewById(R.id.ll_hotel);
		btn_ok = (Button) findViewById(R.id.btn_image_reader_ok);
		cb_gas = (CheckBox) findViewById(R.id.cb_gas);
		cb_hotel = (CheckBox) findViewById(R.id.cb_hotel);
		ll_gas.setOnClickListener(this);
		ll_hotel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// Restores the saved layer choices; a key that was never stored reads as false, so both
		// layers start unchecked on first use.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		cb_gas.setChecked(sp.getBoolean(CB_GAX_CHECKED, false));
		cb_hotel.setChecked(sp.getBoolean(CB_HOTEL_CHECKED, false));
		// The map view comes from the application object, so overlay changes made here act on the
		// map held there, not on a view owned by this screen.
		mMapView = ((MapApplication) getApplication()).getMapView();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each row acts as a larger tap target that toggles its checkbox.
		case R.id.ll_gas:
			if (cb_gas.isChecked()) {
				cb_gas.setChecked(false);
			} else {
				cb_gas.setChecked(true);
			}
			break;
		case R.id.ll_hotel:
			if (cb_hotel.isChecked()) {
				cb_hotel.setChecked(false);
			} else {
				cb_hotel.setChecked(true);
			}
			break;
		case R.id.btn_image_reader_ok:
			// 保存图层按钮是否勾选
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean(CB_GAX_CHECKED, cb_gas.isChecked());
			ed.putBoolean(CB_HOTEL_CHECKED, cb_hotel.isChecked());
			// commit writes synchronously, so the saved state is on disk before the overlays
			// change and the screen finishes.
			ed.commit();
			// 处理网络图层
			if (cb_gas.isChecked()) {
				mMapView.getWebOverlayManager().addWebOverlay(((MapApplication) getApplication()).getHtGas());
				mMapView.getWebOverlayManager().addWebOverlay(((MapApplication) getApplication()).getHtGasSX());
			} else {
				mMapView.getWebOverlayManager().removeWebOverlay(((MapApplication) getApplication()).getHtGas());
				mMapView.getWebOverlayManager().removeWebOverlay(((MapApplication) getApplication()).getHtGasSX());
			}
			if (cb_hotel.isChecked()) {
				mMapView.getWebOverlayManager().addWebOverlay(((MapApplication) getApplication()).getHtHotel());
			} else {
				mMapView.getWebOverlayManager().removeWebOverlay(((MapApplication) getApplication()).getHtHotel());
			}

			MapApplication app = (MapApplication) getApplicationContext();
			// The back lock is set before finish so it is already in place when the previous
			// screen regains focus.
			app.setBackLock(true);
			finish();
			break;

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

	 
}
