/*
 * Keeps a list of POI markers on the map and reports taps back to a listener. Each change to the
 * list through addOverlay or clean is followed by populate, so the base class picks up the list
 * through size and createItem. draw paints only the non-shadow pass, and onTap sends the tapped
 * marker's list index and point to the listener.
 */
package com.ellaza.android.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;

import java.util.ArrayList;

public class GeoItemizedOverlay extends ItemizedOverlay<MMarker>{
	private ArrayList<MMarker> markers=new ArrayList<MMarker>();
	private MOverlayInterface listener;
	private Drawable defaultMarker=null;
	public GeoItemizedOverlay(Drawable defaultMarker,MOverlayInterface listener){ 
		super(defaultMarker);   
		this.defaultMarker=defaultMarker;
		this.listener=listener;
		populate();

	}
	@Override
	protected MMarker createItem(int i) {		
		return markers.get(i);
	}
	@Override
	public int size() {
		return markers.size();
	}

	public void addOverlay(MMarker overlay) {
		markers.add(overlay);
		populate();
	}
	public void clean(){
		markers.clear();
		// Clears the focus to -1 before populate, so no focus refers to an index in the now-empty
		// list.
		this.setLastFocusedIndex(-1);
		populate();
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		if (!shadow) {
	      super.draw(canvas, mapView, shadow);
	      if(size()!=0){
	    	boundCenterBottom(defaultMarker);  
	      }
        }
	}
	@Override   
	protected boolean onTap(int index) { 
		MMarker poi= markers.get(index);
		// The point is rebuilt from the POI's lat and lon multiplied by ten, the same scaling
		// MMarker uses for its own point.
		GeoPoint hitpoint=new GeoPoint(poi.mPoi.getLat()*10,poi.mPoi.getLon()*10);
		listener.setListPosition(poi.mIndex);
		listener.animateTo(hitpoint);
		// Returning true marks the tap as handled.
		return true;   
	}	
	
}
