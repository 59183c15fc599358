/*
 * Holds one point of interest for route use: integer longitude and latitude, name, address, phone,
 * type, distance, direction, zoom, plus coupon and comment data, mostly through overrides of
 * MPoiObject's accessors. isEmpty treats -1 or 0 in either coordinate as no location, and the
 * coordinates start at -1, so a new object counts as empty until both are set. clonePOI builds a
 * fresh object from a chosen subset of fields, and getPoint packs the coordinates into an Android
 * Point. The class is Serializable, so the fields declared here, public coupon and comment strings
 * included, are part of its serialized form.
 */
package com.ellaza.android.navi;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.MPoiObject;

import java.io.Serializable;

public class RoutePoiObject extends MPoiObject implements Serializable {
	/**
	 * Coordinates and favId default to -1, the value isEmpty reads as unset; the string fields
	 * default to empty rather than null.
	 */
	private int favId = -1;
	private int type = -1;
	private int lon = -1;
	private int lat = -1;
	private String typeName = "";
	private String name = "";
	private String address = "";
	private String phone = "";
	private String regionName = "";
	private String detail = "";
	private String link = "";
	public String couponDetail = "";
	public String validInterval = "";
	public String couponPhone = "";
	public String couponContent = "";
	public String couponTitle = "";
	public String couponStart = "";
	public String couponEnd = "";
	public long date;
	public int state;
	public int flag;
	private int dis = 0;

	private String direction = "";
	
	private String lineName = "";
	
	private float commentCent = 0f;
	private int commentCount = 0 ;
	private String nid = "";
	
	public boolean isGetDetailFromNet = false;
	public boolean isGetCommentFromNet = false;
	public String commentLink = "";
	public String comment = "";
	public String number = "";
		
	@Override
	public void setFavID(int id) { 
		favId = id; 
	}
	
	/** 获取 POI收藏ID*/
	@Override	
	public int getFavID(){ return  favId; }
	
	@Override
	public void setType(int type) { this.type = type; }

	@Override
	public int getType() { return type; }

	@Override
	public void setLon(int lon) { this.lon = lon; }
	
	@Override
	public int getLon() { return lon; }

	@Override
	public void setLat(int lat) { this.lat = lat; }
	
	@Override
	public int getLat() { return lat; }

	@Override
	public void setName(String name) { this.name = name; }
	
	/**
	 * Returns the stored value unchanged, so a null passed to setName comes back as null; only
	 * getPhone, getRegionName and getTypeName map null to an empty string.
	 */
	@Override
	public String getName() { return name; }
	
	@Override
	public void setAddress(String address) { this.address = address; }
	
	@Override	
    public String getAddress() { return address; }
	
	@Override
	public void setPhone(String phone) { this.phone = phone; }
	
	@Override
	public String getPhone() { return phone == null ? "" : phone; }
	
	@Override
	public void setRegionName(String regionName) { this.regionName = regionName; }
	
	@Override
	public String getRegionName() { return regionName == null ? "" : regionName; }
	
	@Override
    public String getDetail() { return detail; }
	
	@Override
	public void setDetail(String detail) { this.detail = detail; }
	
	@Override
	public String getLink() { return link;}
	
	@Override
	public void setLink(String link) { this.link = link; }
	
	@Override
	public void setTypeName(String name) { typeName = name; }
	
	@Override
	public String getTypeName() { return typeName == null ? "" : typeName; }
	
	@Override
	public void setInfoFormAddress(Context context) {}

	/** 获取 POI优惠简介*/	
	@Override
	public String getCouponDetail(Context context) {
		StringBuffer s = new StringBuffer();
		return s.toString();
		
	}
	
	/** 是否为空*/	
	@Override
	public boolean isEmpty() {
		// Either coordinate being 0 or the -1 default makes the POI empty, so lon 116000000 with
		// lat 0 counts as empty, and so does a newly built object.
		return  (lon == 0 || lat == 0 || lon == -1 || lat == -1);
		
	}

	/**
	 * Copies the location, naming, contact, type, distance, direction and zoom fields into a new
	 * object; nid, lineName, number, the comment values and the public coupon strings are not
	 * assigned and keep their defaults in the copy. A null poi throws NullPointerException at the
	 * first field read.
	 */
	public static RoutePoiObject clonePOI(RoutePoiObject poi) {
		RoutePoiObject routePOI = new RoutePoiObject();

		routePOI.name = poi.name;
		routePOI.address = poi.address;
		routePOI.detail = poi.detail;
		routePOI.favId = poi.favId;
		routePOI.lat = poi.lat;
		routePOI.lon = poi.lon;
		routePOI.link = poi.link;
		routePOI.phone = poi.phone;
		routePOI.regionName = poi.regionName;
		routePOI.type = poi.type;
		routePOI.typeName = poi.typeName;
		routePOI.dis = poi.dis;
		routePOI.direction = poi.direction;
		routePOI.zoom = poi.zoom;
		
		return routePOI;
	}
	@Override
    public Point getPoint(){
    	// x takes the longitude and y the latitude as the raw stored integers; a new Point is made
    	// on each call, so changing it leaves this object untouched.
    	return new Point(this.lon, this.lat);
    }

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDirection() {
		return this.direction;
	}

	@Override
	public void setCouponPhone(String couponPhone) {
		this.couponPhone = couponPhone;
	}

	@Override
	public void setCouponContent(String couponContent) {
		this.couponContent = couponContent;
	}
	
	
	/**
	 * Also read by clonePOI above; it has no initializer, so it starts at 0, unlike the
	 * coordinates.
	 */
	private int zoom;
	public void setZoom(int zoom){
		this.zoom = zoom;
	}
	public int getZoom(){
		return this.zoom;
	}
	
	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	
	public float getCommentCent() {
		return commentCent;
	}

	public void setCommentCent(float commentCent) {
		this.commentCent = commentCent;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	@Override
	public int getDis() {
		return dis;
	}

	@Override
	public void setDis(int dis) {
		this.dis = dis;
	}
    
}
