/*
 * Extends the map's my-location overlay so fixes are filtered and forwarded to the owning
 * activity, and a tap on the position opens a tip. onLocationChanged drops network fixes and keeps
 * the city from the fix's extras. For GPS fixes it converts the coordinates through MapPoint
 * before passing them on. showLocationTip shows a tip marker with a loading address and requests
 * an inverse geocode. onResult then replaces that tip with a marker carrying the found address or
 * a failure text.
 */
package com.ellaza.android.mapbarmap1;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MyLocationOverlay;
import com.ellaza.android.maps.vector.GLAnnotIconInfo;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.tools.Utils;
import com.ellaza.map.MapPoint;

/**
 * My-location overlay that also looks up the address of the current position
 * by inverse geocoding.
 * 1.	start -> data -> display
 * 2.	end  -> display the default address empty.
 */
public class MyLocation extends MyLocationOverlay implements SearcherListener {

	private MapBaseActivity mMapViewActivity;
	private String mLocationCity = null;
	private InverseGeocodeSearcher inverseGeocodeSearcher;

	public MyLocation(Context context, MapView mapView,
			MapBaseActivity mapViewActivity) {
		super(context, mapView);
		mMapViewActivity = mapViewActivity;
		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(
				mMapViewActivity);
		inverseGeocodeSearcher.setOnResultListener(this);

	}

	/**
	 * Network fixes are ignored; GPS fixes are converted to the map's
	 * coordinates before being passed on.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// A null fix or a disabled overlay clears the cached city and forwards nothing.
		if (location != null && isMyLocationEnabled()) {
			// Fixes from the network provider are ignored entirely, city included.
			if (!LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {

				double lat = location.getLatitude();
				double lon = location.getLongitude();
				Bundle b = location.getExtras();
				if (b != null) {
					// The city comes only from the fix's extras; without extras it becomes null.
					mLocationCity = b.getString("city");
				} else {
					mLocationCity = null;
				}

				if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(location
						.getProvider())) {
					// The converted GeoPoint is read back in millionths of a degree and divided by
					// 1e6, so the Location holds degrees in the map's coordinates.
					GeoPoint geoPoint = new GeoPoint(new MapPoint(lat, lon,
							PendingIntent.getBroadcast(mMapViewActivity, 0,
									new Intent(), 0)));
					location.setLatitude(geoPoint.getLatitudeE6() / 1e6);
					location.setLongitude(geoPoint.getLongitudeE6() / 1e6);
				}

				// The overlay is updated first, then the owning activity receives the same,
				// possibly converted, fix.
				super.onLocationChanged(location);
				mMapViewActivity.onLocationChanged(location);
			} 
		} else {
			mLocationCity = null;
		}
	}

	public String getLocationCity() {
		return mLocationCity;
	}

	public void setLocationCity(String city) {
		mLocationCity = city;
	}

	@Override
	protected boolean dispatchTap() {
		boolean retV;
		// In map view type 2 taps on the position are not handled and no tip is shown.
		if (MapViewActivity.getViewType() == 2) {
			retV = false;
		} else {
			showLocationTip();
			retV = super.dispatchTap();
		}
		return retV;
	}

	private void showLocationTip() {
		GeoPoint gp = mMapViewActivity.getMyPosition();
		MyLocation myLocationOverlay = mMapViewActivity.getMyLocationOverlay();
		if (gp != null) {
			synchronized (this) {
				myLocationOverlay.updateOverlay();

				// getLastFix must return a fix here; the accuracy in metres is truncated to a
				// whole number.
				int accuracy = (int) myLocationOverlay.getLastFix()
						.getAccuracy();

				String city = myLocationOverlay.getLocationCity();
				POIObject poi = new POIObject();
				poi.setRegionName(city);

				poi.setName(mMapViewActivity.getResources().getString(
						R.string.mapview_my_location));

				// The precision text is added for any accuracy of zero or more. If its format
				// resource is missing, precision stays empty and the name ends in empty brackets.
				if (accuracy >= 0) {
					String precision = "";
					try {
						precision = String.format(mMapViewActivity
								.getResources().getString(
										R.string.mapview_precision), accuracy);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
					poi.setName(mMapViewActivity.getResources().getString(
							R.string.mapview_my_location)
							+ "(" + precision + ")");
				}
				poi.setAddress(mMapViewActivity.getResources().getString(
						R.string.mapview_loading));
				// Dividing the E6 values by ten gives the units the POI keeps, which MapPoiOverlay
				// multiplies back by ten.
				poi.setLat((int) (gp.getLatitudeE6() / 10));
				poi.setLon((int) (gp.getLongitudeE6() / 10));
				GLAnnotIconInfo mIconInfo;
				mIconInfo = new GLAnnotIconInfo();
				mIconInfo.iconId = 2009;
				MMarker curMarker;
				curMarker = new MMarker(poi, mIconInfo);
				GLOverlayManager.addAnnotation(curMarker.mAnnot);
				curMarker.mFlag = 0;
				curMarker.setMarker(mMapViewActivity.getUiController()
						.getTipBackground());
				// offsetY is raised by 20 here and again in onResult, so the loading tip and the
				// address tip sit at the same offset.
				curMarker.offsetY += 20;

				mMapViewActivity.showTip(curMarker);
				// Marks the tip as belonging to the user's own position.
				mMapViewActivity.getTipItemizedOverlay().setIsMyLocation(true);
				mMapViewActivity.getMapController().animateTo(gp);

				int lat = (int) (gp.getLatitudeE6() / 10);
				int lon = (int) (gp.getLongitudeE6() / 10);

				// the address is filled in by onResult
				inverseGeocodeSearcher.getInverseGeocding(lat, lon);
			}
		}
	}

	
	@Override
	public void onResult(Object searchResults, int resultType, int errorCode) {
		if (searchResults != null) {
			InverseGecodeObject inverseDetail = (InverseGecodeObject) searchResults;
			// The result is applied to whichever marker the tip overlay currently holds; if there
			// is none, the new marker carries an empty POIObject.
			MMarker curMarker = mMapViewActivity.getTipItemizedOverlay().getCurrentMarker();
			POIObject poi = new POIObject();
			if (curMarker != null && curMarker.mPoi!= null) {
				poi.setLat(curMarker.mPoi.getLat());
				poi.setLon(curMarker.mPoi.getLon());
				// An address is built only when both the POI name and the city are available, and
				// it is the POI name followed by its direction.
				if (Utils.isStrAvail(inverseDetail.getPoiName())
						&& Utils.isStrAvail(inverseDetail
								.getCity())
						) {
					
					poi.setAddress(inverseDetail.getPoiName() 
									+ inverseDetail.getPoiDirection() );
					
				} else {
					poi.setAddress(mMapViewActivity.getResources()
							.getString(
									R.string.mapview_get_address_fail));
				}
				
				poi.setName(curMarker.mPoi.getName());
			}
			
			GLAnnotIconInfo mIconInfo;
			mIconInfo = new GLAnnotIconInfo();
			mIconInfo.iconId = 2009;
			MMarker newMarker = new MMarker(poi, mIconInfo);
			GLOverlayManager.addAnnotation(newMarker.mAnnot);
			newMarker.offsetY += 20;

			mMapViewActivity.showTip(newMarker);
			mMapViewActivity.getTipItemizedOverlay().setIsMyLocation(true);
			// postInvalidate can be called from any thread and queues a redraw of the map with the
			// new tip.
			mMapViewActivity.getMapView().postInvalidate();

		}
			
	}
}
