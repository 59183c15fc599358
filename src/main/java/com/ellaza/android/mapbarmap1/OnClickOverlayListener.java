/*
 * Shows a name bubble at a tapped map label and, when the bubble is tapped, opens the POI detail
 * screen for it. The constructor attaches the bubble layout to the map view once and wires its
 * click handler. onLabel later sets the text and anchors the bubble at the tapped point. The click
 * handler chooses which POI to describe by comparing the bubble's current text with the title
 * given at construction.
 */
package com.ellaza.android.mapbarmap1;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.util.MapbarLog;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MapViewBase;

/**
 * Shows a bubble for a clicked map label and opens the POI detail page
 * when the bubble is clicked.
 */
public class OnClickOverlayListener implements MapViewBase.OnLabelListener{
	private final MapBaseActivity mMapViewActivity;
	private final MapView mMapView;
	private final LinearLayout bubbleLayout;
	private final TextView bubbleName;
	
	/**
	 * Bind title bar click event.
	 */
	public OnClickOverlayListener(final MapBaseActivity mapViewAct,
			LinearLayout bubbleLayout, 
			final String pid, final String title, 
			final String type, final GeoPoint geoPoint) {
		this.mMapViewActivity = mapViewAct;
		this.mMapView = mapViewAct.getMapView();
		
		this.bubbleLayout = bubbleLayout;
		// The bubble starts hidden and only becomes visible after onLabel places it at a label's
		// point.
		this.bubbleLayout.setVisibility(View.GONE);
		bubbleName = (TextView) bubbleLayout
				.findViewById(R.id.map_bubble_title);

		this.bubbleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MapbarLog.i("----OnClickOverlayListener---onClick---");
				try {
					POIObject poiDetail = new POIObject();
					// If the bubble still shows the constructor's title, the POI is built from the
					// constructor arguments; otherwise only the shown text and the bubble's anchor
					// point are known, so the id and type stay unset.
					if (title != null
							&& title.equals(OnClickOverlayListener.this.bubbleName
									.getText().toString())) {
						poiDetail.setNid(pid);
						poiDetail.setName(title);
						poiDetail.setTypeName(type);
						// Coordinates are the E6 values divided by 10 with integer truncation,
						// e.g. 39915000 becomes 3991500.
						poiDetail.setLat(geoPoint.getLatitudeE6() / 10);
						poiDetail.setLon(geoPoint.getLongitudeE6() / 10);
					} else {
						poiDetail.setName(OnClickOverlayListener.this.bubbleName
								.getText().toString());
						// The anchor point read here is the one written by onLabel, so this branch
						// relies on onLabel having run first.
						MapView.LayoutParams lay = (MapView.LayoutParams) OnClickOverlayListener.this.bubbleLayout
								.getLayoutParams();
						GeoPoint point = lay.point;
						int lat = point.getLatitudeE6() / 10;
						int lon = point.getLongitudeE6() / 10;
						poiDetail.setLat(lat);
						poiDetail.setLon(lon);
					}
					Bundle bundle = new Bundle();
					bundle.putBoolean("yes", true);
					bundle.putSerializable("poi", poiDetail);
					mMapViewActivity.goTo(mMapViewActivity,
							POIDetailActivity.class,bundle);

					OnClickOverlayListener.this.bubbleLayout.setSelected(false);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		});
		
		// The check keeps a bubble layout that is already a child from being added to the map view
		// twice; it is added with no anchor point.
		if (mMapView.indexOfChild(bubbleLayout) == -1) {
			mMapView.addView(bubbleLayout,
					new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							null,
							0, 0, Gravity.CENTER));
		}
	}

	public void onLabel(GeoPoint pt, String text, int itemIndex) {
		MapbarLog.i("----OnClickOverlayListener---onLabel---");
		// No bubble in view types 3 and 2
		if (MapViewActivity.getViewType() != 3 &&MapViewActivity.getViewType() != 2) {
			bubbleName.setText(text);
			MapView.LayoutParams geoLayout = (MapView.LayoutParams) bubbleLayout.getLayoutParams();
			geoLayout.point = pt;
			geoLayout.x = 0;
			geoLayout.y = -40;
			// updateViewLayout is needed so the map view re-lays out the bubble at the new point
			// and offset.
			mMapView.updateViewLayout(bubbleLayout, geoLayout);
			bubbleLayout.setVisibility(View.VISIBLE);
		}
	}
}
