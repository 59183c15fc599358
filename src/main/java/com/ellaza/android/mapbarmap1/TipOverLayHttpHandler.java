/*
 * Looks up an address for a point the user touches on the map and shows it in a tip. getGeoCoding
 * converts the screen pixel to a geographic point, starts an inverse geocoding request and at once
 * shows a loading tip there. The searcher calls onResult, which turns the reply into a POIObject
 * and posts it to mHandler. The handler replaces the current tip with a marker that carries either
 * the found name or a failure text, keeping the tip's original coordinates.
 */
package com.ellaza.android.mapbarmap1;

import android.os.Handler;
import android.os.Message;

import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.vector.GLAnnotIconInfo;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.tools.Utils;

public class TipOverLayHttpHandler implements SearcherListener {
	private MapBaseActivity mapBaseActivity;
	private InverseGeocodeSearcher inverseGeocodeSearcher;
	public TipOverLayHttpHandler(MapBaseActivity mapBaseActivity) {
		this.mapBaseActivity = mapBaseActivity;
		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(mapBaseActivity);
		inverseGeocodeSearcher.setOnResultListener(this);
	}
	/**
	 * 对点击位置发起逆地理编码，并先显示加载中的提示
	 * @param x 屏幕横坐标
	 * @param y 屏幕纵坐标
	 */
	public void getGeoCoding(int x,int y) {
        GeoPoint gp = mapBaseActivity.getMapView().getProjection().fromPixels(x, y);
        // Dividing the E6 values by 10 gives the 1e-5 degree units the searcher and POIObject
        // take, e.g. 39904200 becomes 3990420.
        int lat = gp.getLatitudeE6()/10;
        int lon = gp.getLongitudeE6()/10;
        // Without a network connection nothing is requested, no tip is shown and the map does not
        // move.
        if (CommonUtils.checkNet(mapBaseActivity)) {
        	inverseGeocodeSearcher.getInverseGeocding(lat, lon);
    		
    		POIObject poi = new POIObject();
    		// This loading name stays on screen until the handler replaces the marker with the
    		// reply.
    		poi.setName(mapBaseActivity.getResources().getString(R.string.mapview_loading));
    		poi.setLat(lat);
    		poi.setLon(lon);
    		GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
    		mIconInfo.iconId = 1101;
    		
    		MMarker curMarker = new MMarker(poi,mIconInfo);
    		GLOverlayManager.addAnnotation(curMarker.mAnnot);
    		
    		curMarker.offsetX = 2;
    		curMarker.offsetY = 0;
    		curMarker.mIsDetailTip = false;
    		mapBaseActivity.showTip(curMarker);
    		
    		mapBaseActivity.getMapController().animateTo(gp);
		}
	}
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	
        	// The reply is dropped when no tip is currently shown, so a tip closed in the meantime
        	// is not reopened.
        	MMarker marker = mapBaseActivity.getTipItemizedOverlay().getCurrentMarker();
			if (marker==null || msg == null) {
				return;
			}
			if (msg.obj == null) {
				return;
			}
			
			POIObject poi = (POIObject) msg.obj;
			if (poi.getAddress() != null){
				poi.setAddress(poi.getAddress().trim());
			}
			MMarker curMarker;
			// A usable name other than the fixed placeholder literal, or a usable region name,
			// counts as a found address.
			if( (Utils.isStrAvail(poi.getName()) && !"地图上的点".equals(poi.getName().trim()) ) || Utils.isStrAvail(poi.getRegionName()) ){
				if (marker.mPoi!=null){
					// Coordinates come from the shown tip and not from the geocoder reply, so the
					// tip stays where the user touched.
					poi.setLat(marker.mPoi.getLat());
					poi.setLon(marker.mPoi.getLon());
				}
				GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
				mIconInfo.iconId = 1101;
				curMarker = new MMarker(poi,mIconInfo);
				GLOverlayManager.addAnnotation(curMarker.mAnnot);
			}else{
				poi.setName(mapBaseActivity.getResources().getString(R.string.mapview_get_address_fail));
				if (marker.mPoi!=null){
					poi.setLat(marker.mPoi.getLat());
					poi.setLon(marker.mPoi.getLon());
				}
				GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
				mIconInfo.iconId = 1101;
				
				curMarker = new MMarker(poi,mIconInfo);
				GLOverlayManager.addAnnotation(curMarker.mAnnot);
				
				// The failure marker is shown as a plain tip, not a detail tip.
				curMarker.mIsDetailTip = false;
			}
			
			curMarker.offsetX = 2;
			curMarker.offsetY = 0;
			mapBaseActivity.showTip(curMarker);
			// postInvalidate asks for a redraw and may be called from any thread.
			mapBaseActivity.getMapView().postInvalidate();
        }
    };
	@Override
	public void onResult(Object result, int arg1, int arg2) {
		if (result != null) {
			InverseGecodeObject inverseDetail=(InverseGecodeObject) result;
			POIObject poi = PoiTransferUtil.inverseGecodeToPOIObject(inverseDetail);
			Message msg = Message.obtain();
			// An empty name is replaced with the failure text before the reply is posted.
			if (StringUtil.isNull(poi.getName())) {
				poi.setName(mapBaseActivity.getResources().getString(R.string.mapview_get_address_fail));
			}
			msg.obj = poi;
			if (mHandler!=null) {
				// Sending to mHandler moves the result onto the thread that created this object,
				// where the tip is updated.
				mHandler.sendMessage(msg);
			}
		}
	}

}
