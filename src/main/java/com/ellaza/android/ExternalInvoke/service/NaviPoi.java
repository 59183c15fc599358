package com.ellaza.android.ExternalInvoke.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * <p>类名: NaviPoi </p>
 * <p>描述: 远程导航调用传入的目的地(NaviRemoteObjectConn.onRemoteNavigation的参数)         </p>
 * 经纬度以度为单位；无坐标时按地址和城市搜索。
 */
public class NaviPoi implements Parcelable {

	private String action;   // 要启动的界面的Action
	private String city;     // 城市
	private String address;  // 地址或搜索关键字
	private double lat;      // 纬度(度)
	private double lon;      // 经度(度)

	public NaviPoi(String action, String city, String address, double lat, double lon) {
		this.action = action;
		this.city = city;
		this.address = address;
		this.lat = lat;
		this.lon = lon;
	}

	public String getAction() {
		return action;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
	}

	public static final Parcelable.Creator<NaviPoi> CREATOR = new Parcelable.Creator<NaviPoi>() {
		public NaviPoi createFromParcel(Parcel in) {
			return new NaviPoi(in.readString(), in.readString(), in.readString(),
					in.readDouble(), in.readDouble());
		}

		public NaviPoi[] newArray(int size) {
			return new NaviPoi[size];
		}
	};
}
