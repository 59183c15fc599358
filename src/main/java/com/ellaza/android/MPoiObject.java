package com.ellaza.android;

import android.content.Context;
import android.graphics.Point;

/**
 * 兴趣点基类（地图、导航、实景共用）。经纬度单位为 1e-5 度，getPoint 的 x 为经度、y 为纬度。
 */
public abstract class MPoiObject {
	public abstract void setFavID(int favID);

	public abstract int getFavID();

	public abstract void setType(int type);

	public abstract int getType();

	public abstract void setLon(int lon);

	public abstract int getLon();

	public abstract void setLat(int lat);

	public abstract int getLat();

	public abstract void setName(String name);

	public abstract String getName();

	public abstract void setAddress(String address);

	public abstract String getAddress();

	public abstract void setPhone(String phone);

	public abstract String getPhone();

	public abstract void setRegionName(String regionName);

	public abstract String getRegionName();

	public abstract void setDetail(String detail);

	public abstract String getDetail();

	public abstract void setLink(String link);

	public abstract String getLink();

	public abstract void setTypeName(String typeName);

	public abstract String getTypeName();

	public abstract void setInfoFormAddress(Context context);

	public abstract String getCouponDetail(Context context);

	public abstract boolean isEmpty();

	public abstract Point getPoint();

	public abstract void setCouponPhone(String couponPhone);

	public abstract void setCouponContent(String couponContent);

	public abstract void setDis(int dis);

	public abstract int getDis();
}
