/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 * The place queries go to the social service's stand-in in stubs/server, which answers what lies
 * near the given point. The calls without a point use the phone's last known location.
 */
package com.renren.mobile.rmsdk.place;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renren.mobile.rmsdk.async.ResponseListener;
import com.renren.mobile.rmsdk.core.RMConnectCenter;
import com.renren.mobile.rmsdk.core.base.RequestBase;
import com.renren.mobile.rmsdk.core.exception.RRException;

/** 人人地点服务：附近的活动、好友、新鲜事与地点信息（lbs 随请求发出，ubb 与 deflected 不用） */
public class RenRenPlaceManager {
	private final Context context;

	public RenRenPlaceManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 当前位置附近的活动 */
	public void getNearbyActivityListByLatLon(int lbs, int page, int perPage, String category, boolean ubb,
			ResponseListener<NearbyActivityListByLatLonResponse> listener) {
		Location here = lastLocation();
		if (here == null) {
			listener.onRRException(new RRException("无法获取当前位置"));
			return;
		}
		nearbyActivities(here.getLatitude(), here.getLongitude(), lbs, page, perPage, category, listener);
	}

	/** 指定点附近的活动；lat、lon 以十万分之一度计 */
	public void getNearbyActivityListByLatLon(long lat, long lon, boolean deflected, int lbs, int page,
			int perPage, String category, boolean ubb, ResponseListener<NearbyActivityListByLatLonResponse> listener) {
		nearbyActivities(lat / 100000.0, lon / 100000.0, lbs, page, perPage, category, listener);
	}

	/** 当前位置附近、已登录用户的好友最近的签到 */
	public void getFriendList(int page, int pageSize, String category, String type, int lbs, boolean ubb,
			ResponseListener<GetFriendListResponse> listener) {
		Location here = lastLocation();
		if (here == null) {
			listener.onRRException(new RRException("无法获取当前位置"));
			return;
		}
		request(new RequestBase<GetFriendListResponse>("place.friendList", GetFriendListResponse.class)
				.param("lat", here.getLatitude()).param("lon", here.getLongitude()).param("page", page)
				.param("page_size", pageSize).param("category", category).param("type", type).param("lbs", lbs),
				listener);
	}

	public void getPoiBaseInfoByPid(String pid, boolean ubb, int lbs,
			ResponseListener<GetPoiBaseInfoByPIDResponse> listener) {
		request(new RequestBase<GetPoiBaseInfoByPIDResponse>("place.getPoiBaseInfoByPid",
				GetPoiBaseInfoByPIDResponse.class).param("pid", pid).param("lbs", lbs), listener);
	}

	/** 指定点附近的新鲜事；lat、lon 以百万分之一度计（与 PlaceFriendItem 相同） */
	public void getNearbyFeeds(long lat, long lon, boolean deflected, boolean ubb, int page, int n, int lbs,
			ResponseListener<GetNearByFeedsResponse> listener) {
		request(new RequestBase<GetNearByFeedsResponse>("place.getNearByFeeds", GetNearByFeedsResponse.class)
				.param("lat", lat / 1000000.0).param("lon", lon / 1000000.0).param("page", page).param("n", n)
				.param("lbs", lbs), listener);
	}

	private void nearbyActivities(double lat, double lon, int lbs, int page, int perPage, String category,
			ResponseListener<NearbyActivityListByLatLonResponse> listener) {
		request(new RequestBase<NearbyActivityListByLatLonResponse>("place.nearbyActivityListByLatLon",
				NearbyActivityListByLatLonResponse.class).param("lat", lat).param("lon", lon).param("page", page)
				.param("per_page", perPage).param("category", category).param("lbs", lbs), listener);
	}

	private <T> void request(RequestBase<T> request, ResponseListener<T> listener) {
		RMConnectCenter.getInstance(context).request(request, listener);
	}

	private Location lastLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
		return best;
	}
}
