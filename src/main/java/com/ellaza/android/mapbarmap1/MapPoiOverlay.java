/*
 * Keeps the POI markers shown on the map, registering each marker's annotation with
 * GLOverlayManager as it is added and removing all of them in clean. Items are served from
 * mOverlays after populate. A tap centres the map on the marker's POI and passes its list position
 * to the screen's controller or to the application's intent data.
 */
package com.ellaza.android.mapbarmap1;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.vector.GLOverlayManager;

import java.util.ArrayList;

public class MapPoiOverlay extends ItemizedOverlay<MMarker> {
	private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();
	private PoiViewController mMapPoiViewActivity;
	private MapBaseActivity mapBaseActivity;
	String tag = "MapPoiOverlay";
	
	public MapPoiOverlay(Drawable defaultMarker, PoiViewController mapViewActivity, MapBaseActivity mapBaseActivity) {
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		mMapPoiViewActivity = mapViewActivity;
		this.mapBaseActivity = mapBaseActivity;
	}
	
	@Override
	protected MMarker createItem(int i) {
		return mOverlays.get(i);
	}
	
	@Override
	public int size() {
		return mOverlays.size();
	}
	
	public void addOverlay(MMarker overlay) {
		// The return value is not kept; the call anchors the marker's first drawable at its bottom
		// centre.
		ItemizedOverlay.boundCenterBottom(overlay.getMarker(0));
		mOverlays.add(overlay);
		
		GLOverlayManager.addAnnotation(overlay.mAnnot);
		
		populate();
	}

	public void clean() {
		for (int i=0; i<mOverlays.size(); i++)
			GLOverlayManager.removeAnnotation(mOverlays.get(i).mAnnot);
		mOverlays.clear();
		// An index of -1 leaves no item focused in the now-empty list.
		setLastFocusedIndex(-1);
		populate();
	}

	public MMarker getMMarker(int position) {
		return mOverlays.get(position);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		if (size() != 0) {
			for (int i = 0; i < size(); i++) {
				// Re-applied after every draw to keep each marker's first drawable anchored at its
				// bottom centre.
				ItemizedOverlay.boundCenterBottom(mOverlays.get(i).getMarker(0));
			}
		}
	}

	@Override
	protected boolean onTap(int i) {
		MMarker marker = mOverlays.get(i);
		// POI coordinates are held at a tenth of GeoPoint units, so they are multiplied by ten.
		GeoPoint pt = new GeoPoint(marker.mPoi.getLat() * 10, marker.mPoi.getLon() * 10);
		mMapPoiViewActivity.setListPosition(marker.mIndex, false);
		mMapPoiViewActivity.getMapController().animateTo(pt);
		
		// In view type 2 the tapped segment index goes to LineViewController. Otherwise the POI list
		// position goes into slot 1 of a 2-element intent array or slot 3 of a 5-element one;
		// other lengths are stored back unchanged.
		if (MapViewActivity.getViewType() == 2) {
			LineViewController.mPoiListPosition = marker.mIndex;
			
		} else {
			MapApplication app = (MapApplication) mapBaseActivity.getApplicationContext();
			Object[] objs = (Object[]) app.getIntentData();
			if (objs != null) {
				if (objs.length == 2) {
					objs[1] = PoiViewController.mPoiListPosition;
				} else if (objs.length == 5) {
					objs[3] = PoiViewController.mPoiListPosition;
				}
				app.setIntentData(objs);
			}
		}
		// Returning true marks the tap as handled.
		return true;
	}
}
