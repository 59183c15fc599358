/*
 * Drives a single title bubble on the map. The constructor makes the bubble a child of the map
 * view and makes it clickable. onLabel moves the bubble to the tapped label, shows its name and
 * makes it visible. Tapping the bubble packs its name and position into a POIObject and opens
 * POIDetailActivity through the owning activity.
 */
package com.ellaza.android.mapbarmap1;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MapViewBase;

/**
 * 点击地图标注时显示气泡，点击气泡进入POI详情
 */
public class LabelListener implements MapViewBase.OnLabelListener {

	private final MapBaseActivity mMapViewActivity;
	private final MapView mMapView;
	private final TextView bubbleName;
	private final LinearLayout bubbleLayout;

	/**
	 * The bubble layout is expected to contain a TextView with id map_bubble_title, which is read
	 * on every label tap.
	 */
	public LabelListener(final MapBaseActivity mMapViewAct, final LinearLayout bubbleLyout) {
		mMapViewActivity = mMapViewAct;
		mMapView = mMapViewAct.getMapView();
		bubbleLayout = bubbleLyout;
		bubbleName = (TextView) bubbleLyout.findViewById(R.id.map_bubble_title);
		bubbleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					POIObject poi = new POIObject();
					poi.setName("" + bubbleName.getText());
					int lat, lon;
					MapView.LayoutParams geoLayoutParams = (MapView.LayoutParams) bubbleLyout
							.getLayoutParams();
					// E6 microdegrees are divided by 10 to get the POI's coordinate units, e.g.
					// 39915000 becomes 3991500. LineViewController multiplies by 10 to convert
					// back.
					lat = geoLayoutParams.point.getLatitudeE6() / 10;
					lon = geoLayoutParams.point.getLongitudeE6() / 10;
					poi.setLat(lat);
					poi.setLon(lon);
					Bundle bundle = new Bundle();
					bundle.putBoolean("yes", true);
					bundle.putSerializable("poi", poi);
					// Any failure, such as a bubble without map layout params, is only printed,
					// and no detail screen opens.
					mMapViewActivity.goTo(mMapViewActivity, POIDetailActivity.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		// indexOfChild returns -1 only when the bubble is not yet attached, so building another
		// listener with the same layout does not add it twice.
		if (mMapView.indexOfChild(bubbleLyout) == -1) {
			// The geo point starts as null and is filled in by onLabel; 17 equals
			// Gravity.CENTER_HORIZONTAL | CENTER_VERTICAL.
			mMapView.addView(bubbleLyout, new MapView.LayoutParams( //
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, //
					null, //
					0, 0, //
					17)); // 居中
		}
	}

	@Override
	public void onLabel(GeoPoint geoPoint, String name, int type) {
		// Labels are ignored while the view type is 2 or 3, so the bubble keeps its previous
		// state.
		if (MapViewActivity.getViewType() != 3 && MapViewActivity.getViewType() != 2) {
			bubbleName.setText(name);
			MapView.LayoutParams geoLayoutParams = (MapView.LayoutParams) bubbleLayout
					.getLayoutParams();
			geoLayoutParams.point = geoPoint;
			geoLayoutParams.x = 0;
			// The bubble is drawn at an offset of -40 on y from the label's point.
			geoLayoutParams.y = -40;
			mMapView.updateViewLayout(bubbleLayout, geoLayoutParams);
			// The bubble becomes visible only after its layout has been updated, so it never
			// appears at the old spot.
			bubbleLayout.setVisibility(View.VISIBLE);
		}
	}

}
