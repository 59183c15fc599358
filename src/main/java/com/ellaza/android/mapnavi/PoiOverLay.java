/*
 * Keeps at most one POI marker on the map and mirrors it as an annotation in GLOverlayManager.
 * Touches and taps are passed on unhandled.
 */
package com.ellaza.android.mapnavi;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.vector.GLOverlayManager;

import java.util.ArrayList;
import java.util.List;

class PoiOverLay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> poiList = new ArrayList<OverlayItem>();

	public PoiOverLay(Drawable defaultMarker) {
		super(defaultMarker);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow flag is ignored, and the base class is always asked for the non-shadow pass.
		super.draw(canvas, mapView, false);
	}

	@Override
	protected OverlayItem createItem(int i) {

		return poiList.get(i);
	}

	@Override
	public int size() {
		return poiList.size();
	}
	
	/**
	 * 添加POI点
	 */
	public void addOverlayItem(OverlayItem item) {
		// Every registered annotation is removed before the list is cleared, so a null item just
		// empties the overlay. populate() runs only when an item is added.
		for(int i =0;i<poiList.size();i++){
			GLOverlayManager.removeAnnotation(poiList.get(i).mAnnot);
		}
		poiList.clear();
		if (item != null) {
			poiList.add(item);
			GLOverlayManager.addAnnotation(item.mAnnot);
			populate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	@Override
	protected boolean onTap(int i) {
		return false;
	}


}
