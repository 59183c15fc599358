/*
 * A point of interest on a route that keeps only a coordinate pair and its index on the road.
 * Every other MPoiObject accessor does nothing or returns null or 0. x holds longitude and y
 * latitude, and both default to -1, so an unset point counts as empty. compareTo orders points by
 * their index on the road, so sorting a list arranges them in road order.
 */
package com.ellaza.android.navi;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.MPoiObject;

/**
 * 自定义兴趣点
 **/
public class NaviPoi extends MPoiObject implements Comparable<Object> {
    /**
     * -1 marks a coordinate as unset; isEmpty also treats 0 as unset.
     */
    public int x = -1;// x坐标
    public int y = -1;// y坐标
    public int nOnRoadIndex;// 在路上的索引

    public int getLon() {
        return x;
    }

    public int getLat() {
        return y;
    }

    public String getName() {
        return null;
    }

    public String getTypeName() {
        return null;
    }

    public int getType() {
        return 0;
    }

    public String getDetail() {
        return null;
    }

    public String getLink() {
        return null;
    }

    public String getPhone() {
        return null;
    }

    public String getAddress() {
        return null;
    }

    public String getCouponDetail(Context context) {
        return null;
    }

    public void setLon(int lon) {
        this.x = lon;
    }

    public void setLat(int lat) {
        this.y = lat;
    }

    public void setName(String name) {
    }

    public void setTypeName(String typeName) {
    }

    public void setType(int type) {
    }

    public void setDetail(String detail) {
    }

    public void setLink(String link) {
    }

    public void setPhone(String phone) {
    }

    public void setAddress(String address) {
    }

    public void setInfoFormAddress(Context context) {
    }

    public void setCouponContent(String content) {
    }

    public void setCouponPhone(String phone) {
    }


    public void setDis(int dis) {
    }

    public int getDis() {
        return 0;
    }

    public int getFavID() {
        return 0;
    }

    public void setFavID(int favId) {
    }

    public String getRegionName() {
        return null;
    }

    public Point getPoint() {
        return new Point(x, y);
    }

    public void setRegionName(String regionName) {
    }

    /**
     * Empty when either coordinate is 0 or -1; for example, (116000000, 0) is empty.
     */
    public boolean isEmpty() {
        return x == 0 || y == 0 || x == -1 || y == -1;
    }

    /**
     * The argument is cast without a check. Ordering is ascending by road index, so 3 compared
     * with 7 gives -4.
     */
    public int compareTo(Object object) {
        NaviPoi other = (NaviPoi) object;
        return nOnRoadIndex - other.nOnRoadIndex;
    }
}
