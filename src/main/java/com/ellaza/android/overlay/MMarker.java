/*
 * A map item that carries a POI object. Both constructors place the point at the POI's lat and lon
 * multiplied by ten. Title and text come either from the POI's name and address or from the
 * caller. The public fields hold the list index that tap handlers report, plus display settings.
 */
package com.ellaza.android.overlay;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.OverlayItem;

public class MMarker extends OverlayItem {
	public MPoiObject mPoi;
	public int mIndex;
	public int offsetX;
	public int offsetY=-24;
	public int mFlag=-1;
	public boolean mIsDetailTip=true;
	public boolean mIsAvailPhone=false;
	public MMarker(MPoiObject data){
		super(new GeoPoint(data.getLat()*10,data.getLon()*10),data.getName(),data.getAddress());
		mPoi=data;		
	}
	public MMarker(MPoiObject data,String strTitle,String strInfo){
		super(new GeoPoint(data.getLat()*10,data.getLon()*10),strTitle,strInfo);
		mPoi=data;		
	}
}
