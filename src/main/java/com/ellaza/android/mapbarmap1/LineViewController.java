/*
 * Shows a planned route on the map as one marker per route segment. The user steps through
 * segments with the back and next buttons, and the list button leaves the screen. The current
 * segment is held in the static mPoiListPosition, so every instance shares it and it survives a
 * new controller. setRouteObject must run before showLineUI or setRoutePosition, because
 * viewRouteLine reads routeObject directly. viewRouteLine builds the markers, hands them to
 * PoiViewController and centres the map on the selected one.
 */
package com.ellaza.android.mapbarmap1;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.MapbarLog;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于路线查看控制
 * 
 */
public class LineViewController implements View.OnClickListener {
	/** 线绘制类 */
	private MapLineOverlay mLineItemizedOverlay;
	/**** 当前选中的路线分段位置。 */
	public static int mPoiListPosition = 0;
	/** POI覆盖物 **/
	private MapPoiOverlay poiOverlay;

	/** 路线规路对象 **/
	private RouteObject routeObject;
	private PoiViewController poiViewController;
	private MapUIController uiController;
	private Drawable mPoiIconfoucs;
	private MapView mMapView;
	private MapController mMapController;
	private MapBaseActivity mapViewActivity;

	/**
	 * The UI controller must be fetched before the line overlay is built, because the overlay
	 * takes its POI icon. The line overlay is added to the map here, but poiOverlay is only
	 * created.
	 */
	public LineViewController(MapBaseActivity mapViewActivity) {
		MapbarLog.i("-----LineViewController--------");
		this.mapViewActivity = mapViewActivity;
		mMapView = mapViewActivity.getMapView();
		mMapController = mMapView.getController();
		uiController = mapViewActivity.getUiController();
		// 线路查看
		mLineItemizedOverlay = new MapLineOverlay(uiController.getPoiIcon(), this);
		mMapView.getOverlays().add(mLineItemizedOverlay);
		mPoiIconfoucs = PoiViewController.boundCenterBottom(mapViewActivity.getResources().getDrawable(
				R.drawable.ic_map_pop_foucs));
		poiViewController = mapViewActivity.getPoiView();
		poiOverlay = new MapPoiOverlay(mPoiIconfoucs, poiViewController, mapViewActivity);
		MapbarLog.i(poiOverlay);
	}

	/**
	 * 显示路线查看要素
	 */
	public void showLineUI() {
		MapbarLog.i("-----showLineUI--------");
		uiController.initMapLayOutUI(0);
		uiController.getBtn_maps_next().setOnClickListener(this);
		uiController.getBtn_maps_back().setOnClickListener(this);
		uiController.getBtn_show_list().setOnClickListener(this);
		// The line overlay and the activity's tip overlay are cleared before redrawing, so markers
		// from an earlier route are removed.
		clearLineView();
		// Redraws all markers and reselects the stored segment, so reopening the view returns to
		// the last segment shown.
		viewRouteLine(true, false, mPoiListPosition);
	}

	public void clearLineView() {
		MapbarLog.i("-----clearLineView--------");
		if (mLineItemizedOverlay != null) {
			mLineItemizedOverlay.clean();
		}
		mapViewActivity.getTipItemizedOverlay().clean();
	}

	@Override
	public void onClick(View arg0) {
		MapbarLog.i("-----onClick--------");
		int id = arg0.getId();
		switch (id) {
		case R.id.btn_show_list:
			mapViewActivity.onBackPressed();
			break;
		case R.id.btn_maps_back:
			// Manual stepping turns off the application's track mode first.
			mapViewActivity.getApp().setTrackMode(false);
			// No range check is made here. An index of -1 or past the last segment matches no
			// segment in viewRouteLine, so no marker is selected or centred.
			mPoiListPosition--;
			viewRouteLine(false, true, mPoiListPosition);
			break;
		case R.id.btn_maps_next:
			mapViewActivity.getApp().setTrackMode(false);
			mPoiListPosition++;
			viewRouteLine(false, true, mPoiListPosition);
			break;
		default:
			break;
		}
	}

	/**
	 * Jumps to a chosen segment without adding markers again, because ifdraw is false.
	 */
	public void setRoutePosition(int selectedIndex) {
		MapbarLog.i("-----setRoutePosition--------");
		mPoiListPosition = selectedIndex;
		viewRouteLine(false, false, mPoiListPosition);

	}

	/**
	 * 展示线路
	 * 
	 * @param ifdraw
	 * @param isMoveShow
	 * @param selectedIndex
	 */
	private void viewRouteLine(boolean ifdraw, boolean isMoveShow, int selectedIndex) {
		MapbarLog.i("-----viewRouteLine--------");
		MapbarLog.i(poiViewController);
		MapbarLog.i(poiOverlay);
		// Only segments with a non-null action point become POIs, so poiList can be shorter than
		// the segment list.
		List<POIObject> poiList = new ArrayList<POIObject>();
		List<RouteObject.SegInfo> vSegInfos = routeObject.getSegInfos(); // 获得详细分段信息
		int size = vSegInfos.size();
		MMarker selectedMarker = null;
		int selectedPos = -1;
		// 构造Marker
		for (int i = 0; i < size; i++) {
			RouteObject.SegInfo segInfo = vSegInfos.get(i);
			if (segInfo.getActPoint() != null) {
				POIObject poi = new POIObject();
				// The point's y holds latitude and x holds longitude.
				poi.setLat(segInfo.getActPoint().y);
				poi.setLon(segInfo.getActPoint().x);
				String name = segInfo.getInfo();
				if (Utils.isStrAvail(name)) {
					poi.setName(name);
				} else {
					poi.setName(mapViewActivity.getResources().getString(R.string.geo_point));
				}
				if (i == selectedIndex) {
					// Records the position in poiList, not the segment index. For example, with
					// segments 0 to 3 where segment 1 has no point, a selectedIndex of 2 gives a
					// selectedPos of 1.
					selectedPos = poiList.size();
				}
				poiList.add(poi);
				MMarker marker = new MMarker(poi);
				// mIndex keeps the original segment index so the marker can be traced back to its
				// segment.
				marker.mIndex = i;
				// The first and last segments always get the start and end icons, whatever their
				// action. Middle segments choose an icon by action code, and any unknown code
				// falls back to the plain POI icon.
				if (i == 0) {
					marker.setMarker(uiController.getStartIcon());
				} else if (i == size - 1) {
					marker.setMarker(uiController.getEndIcon());

				} else {
					segInfo.getAction();
					if (segInfo.getAction() == -1) {
						marker.offsetX = 4;
						marker.setMarker(uiController.getBusStationIcon());
					} else if (segInfo.getAction() == 1) {
						marker.offsetX = 4;
						marker.offsetY = 0;
						marker.setMarker(uiController.getWalkIcon());
					} else if (segInfo.getAction() == 3) {
						marker.offsetX = 4;
						marker.offsetY = 0;
						marker.setMarker(uiController.getGetoffIcon());
					} else if (segInfo.getAction() == 0) {
						marker.offsetX = 4;
						marker.offsetY = 0;
						marker.setMarker(uiController.getGotonIcon());
					} else {
						marker.setMarker(uiController.getPoiIcon());
					}
				}
				marker.mIsDetailTip = false;
				// Markers reach poiOverlay only on a full draw; stepping reuses the markers
				// already drawn.
				if (ifdraw) {
					poiOverlay.addOverlay(marker);
				}
			}
		}
		poiViewController.setDetailShow(false);
		poiViewController.setPois(poiList);
		poiViewController.showPoiInLineView(ifdraw, vSegInfos, selectedIndex);

		MapPoiOverlay poiOverlayshow = poiViewController.getMapPoiOverlay();
		// The marker position is checked against the overlay size, not the segment count, because
		// skipped segments make the overlay shorter.
		if (selectedPos >= 0 && selectedPos < poiOverlayshow.size()) {
			selectedMarker = poiViewController.getMapPoiOverlay().getMMarker(selectedPos);
		}
		if (selectedMarker != null) {
			POIObject curPoi = selectedMarker.mPoi;
			// Multiplying by 10 restores E6 units, e.g. 3991500 becomes 39915000.
			GeoPoint ctrPt = new GeoPoint(curPoi.getLat() * 10, curPoi.getLon() * 10);
			MMarker curMarker = selectedMarker;
			curMarker.mIsDetailTip = false;
			mapViewActivity.showTip(curMarker);
			mMapController.animateTo(ctrPt);
		}
		// Receives the full segment count, including segments without a point, together with the
		// shared position.
		mapViewActivity.updateListGuiderState(size, mPoiListPosition);

	}

	/**
	 * 获取地图控制器
	 * 
	 */
	public MapController getMapController() {
		MapbarLog.i("-----getMapController--------");
		return mMapController;
	}

	/**
	 * 获取RouteObject对象
	 * 
	 * @return
	 */
	public RouteObject getRouteObject() {
		MapbarLog.i("-----getRouteObject--------");
		return routeObject;
	}

	/**
	 * 设置RouteObject对象
	 * 
	 * @param routeObject
	 */
	public void setRouteObject(RouteObject routeObject) {
		MapbarLog.i("-----setRouteObject--------");
		this.routeObject = routeObject;
		// The line overlay receives the same route, which relies on the constructor having created
		// it.
		mLineItemizedOverlay.setRouteObj(routeObject);
	}

}
