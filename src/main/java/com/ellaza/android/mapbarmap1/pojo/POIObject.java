/*
 * Holds one point of interest and implements the MPoiObject accessors over int coordinates, name,
 * address, phone and many display strings. Many fields start as empty strings or -1, so a fresh
 * object reads as unset, and isEmpty treats a zero or -1 coordinate as having no position.
 * setInfoFormAddress rewrites name, address and phone from a backslash-separated address string.
 * getCouponDetail formats the coupon fields into multi-line text, and clonePOI copies a chosen
 * subset of fields into a new object. The class is Serializable with a fixed serialVersionUID.
 */
package com.ellaza.android.mapbarmap1.pojo;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.mapbarmap1.R;

import java.io.Serializable;
import java.util.List;

/**
 * poi信息
 */
public class POIObject extends MPoiObject implements Serializable {
	/** 用于序列化的固定值 */
	private static final long serialVersionUID = 7205371078591568985L;
	
	public int state;

	/** 图片url */
	private List<String> imagePath;

	/** *********************************搜索信息（所有用）begin *********************** */
	/** 收藏id */
	private int favID = -1;
	/** 图层索引 */
	private int type = -1;
	/** 经度 */
	private int lon = -1;
	/** 纬度 */
	private int lat = -1;
	/** 图层索引对应的名称 */
	private String typeName = "";
	/** 名称 */
	private String name = "";
	/** 地址 */
	private String address = "";
	/** 电话 */
	private String phone = "";
	/** 地区信息 */
	private String regionName = "";
	/** 扩展信息 */
	private String detail = "";
	/** poi_link 详情有效请求link */
	private String link = "";
	/** ********************************搜索信息（所有用）end ******************************* */

	/** ********************************优惠券信息（搜券用）begin ******************************* */
	/** 优惠券信息详细 */
	public String couponDetail = "";
	/** 优惠券有效期 */
	public String validInterval = "";
	/** 优惠券电话 */
	public String couponPhone = "";
	/** 优惠券内容 */
	public String couponContent = "";
	/** 优惠券标题 */
	public String couponTitle = "";
	/** 优惠券打折时间开始 */
	public String couponStart = "";
	/** 优惠券打折时间结束 */
	public String couponEnd = "";

	/** ********************************优惠券信息（搜券用）end ******************************* */

	/** *************************************检索信息（检索用）begin *********************** */
	/** poi 与自己的距离 */
	private int dis = 0;
	/** 方向 */
	private String direction = "";

	/** *************************************检索信息（检索用）end ************************* */

	/** *********************************** 收藏信息（收藏用）begin ************************ */
	/** 时间 */
	public long date;
	/** 线路名，标签 */
	private String lineName = "";
	/** 评分 */
	private float commentCent = 0f;
	/** 评论次数 */
	private int commentCount = 0;
	/** poi nid */
	private String nid = "";
	/** 地图缩放级别 */
	private int zoom;

	/** *********************************** 收藏信息（收藏用）end *************************** */

	/** ********************************结果信息(详情、API等)扩展信息（详细页用）begin ******************************* */
	public POIObject() {
		// Leaves every field declared in this class at its declared default: -1 for the ids and
		// coordinates, and empty strings for most text.
		super();
	}

	/** 是否得到详细信息 */
	public boolean isGetDetailFromNet = false;
	/** 是否得到评论信息 */
	public boolean isGetCommentFromNet = false;
	/** 评论的link */
	public String commentLink = "";
	/** 评论详情 */
	public String comment = "";
    /** Poi电话 */
	public String number = "";

	/** ********************************结果信息(详情、API等)扩展信息（详细页用）end ******************************* */

	private POIObject(int type, int x, int y, String name, String address,
			String phone) {
		this.type = type;
		// The x argument is stored as longitude and y as latitude, the same order getPoint uses.
		this.lon = x;
		this.lat = y;
		this.name = name;
		this.address = address;
		this.phone = phone;
	}

	private POIObject(int type, int x, int y, String name, String address,
			String phone, int fav_id, String regionName) {
		// Same mapping as the six-argument constructor, plus the favourite id and region name.
		this.type = type;
		this.lon = x;
		this.lat = y;
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.favID = fav_id;
		this.regionName = regionName;
	}

	public List<String> getImagePath() {
		return imagePath;
	}

	public void setImagePath(List<String> imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public void setFavID(int favID) {
		this.favID = favID;
	}

	@Override
	public int getFavID() {
		return this.favID;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public void setLon(int lon) {
		this.lon = lon;
	}

	@Override
	public int getLon() {
		return this.lon;
	}

	@Override
	public void setLat(int lat) {
		this.lat = lat;
	}

	@Override
	public int getLat() {
		return this.lat;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String getAddress() {
		return this.address;
	}

	@Override
	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String getPhone() {
		// Returns an empty string instead of null. getRegionName and getTypeName follow the same
		// rule, while the other string getters return their field as is, which is null if a setter
		// stored null.
		if (this.phone == null) {
			return "";
		} else {
			return this.phone;
		}
	}

	@Override
	public void setRegionName(String strRegionName) {
		this.regionName = strRegionName;
	}

	@Override
	public String getRegionName() {
		if (regionName == null) {
			return "";
		} else {
			return regionName;
		}
	}

	@Override
	public String getDetail() {
		return detail;
	}

	@Override
	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public String getTypeName() {
		if (typeName == null) {
			return "";
		} else {
			return this.typeName;
		}
	}

	/**
	 * 解析封装后的类信息
	 * 
	 * @param c
	 *            c
	 */
	@Override
	public void setInfoFormAddress(Context c) {
		// The pattern "\\\\" matches one literal backslash. An address such as "Shop\Main St
		// 5\123" therefore yields name "Shop", address "Main St 5" and phone "123", and the
		// earlier name is overwritten.
		if (this.address != null) {
			String strSpit[] = { "", "", "" };
			String item[] = this.address.split("\\\\");
			// Copies at most three parts. With fewer parts the remaining slots stay "", and any
			// parts past the third are dropped.
			System.arraycopy(item, 0, strSpit, 0, Math.min(item.length, strSpit.length));

			name = strSpit[0];
			address = strSpit[1];
			phone = strSpit[2];
		}
		// Appends the localized label and the region name to detail on every call, so a second
		// call adds the suffix again. Because regionName defaults to "", this branch runs unless a
		// setter stored null, and c must be non-null.
		if (this.regionName != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(detail);
			sb.append(c.getResources().getString(R.string.loc_message_exinfo))
					.append(regionName);
			detail = sb.toString();
		}
	}

	@Override
	public String getCouponDetail(Context c) {
		StringBuffer sb = new StringBuffer();

		// Each non-empty field adds one line of label plus value, in the order detail, valid
		// interval, start and end. Only detail is trimmed before the check, so a value made only
		// of spaces in the other three still adds a line. When all four are empty the result is
		// "", and a null in any of them makes length() throw.
		if (this.detail.trim().length() != 0) {
			sb.append(
					c.getResources().getString(R.string.coupon_detial_detail)
							+ this.detail).append("\n");
		}
		if (this.validInterval.length() != 0) {
			sb.append(
					c.getResources().getString(
							R.string.coupon_detial_validInterval)
							+ validInterval).append("\n");
		}
		if (this.couponStart.length() != 0) {
			sb.append(
					c.getResources().getString(
							R.string.coupon_detial_couponStart)
							+ couponStart).append("\n");
		}
		if (this.couponEnd.length() != 0) {
			sb.append(
					c.getResources()
							.getString(R.string.coupon_detial_couponEnd)
							+ couponEnd).append("\n");
		}
		return sb.toString();
	}

	/**
	 * 结果是否为空
	 * 
	 * @return 结果是否为空
	 */
	@Override
	public boolean isEmpty() {
		// Either coordinate being 0 or the default -1 counts as empty: lon 1163000 with lat 0 is
		// empty. Name, address and the other fields play no part in the check.
		if (lon == 0 || lat == 0 || lon == -1 || lat == -1) {
			return true;
		}
		return false;
	}

	/**
	 * 克隆poi信息
	 * 
	 * @param res
	 *            原始信息
	 * @return 克隆信息
	 */
	public static POIObject clonePOI(POIObject res) {
		// Copies only the search fields plus dis, direction and zoom. Coupon, comment and
		// favourite fields (date, lineName, commentCent, commentCount, nid), as well as imagePath,
		// number, state and both flags, keep the defaults of a new object. res must be non-null.
		POIObject poi = new POIObject();
		poi.name = res.name;
		poi.address = res.address;
		poi.detail = res.detail;
		poi.favID = res.favID;
		poi.lat = res.lat;
		poi.lon = res.lon;
		poi.link = res.link;
		poi.phone = res.phone;

		poi.regionName = res.regionName;
		poi.type = res.type;
		poi.typeName = res.typeName;

		// 距离做了扩展也还是加上。
		poi.dis = res.dis;
		poi.direction = res.direction;
		poi.zoom = res.zoom;
		return poi;
	}

	@Override
	public Point getPoint() {
		// x is lon and y is lat, in the same unscaled int units as stored, whereas MMarker
		// multiplies both by 10 for its GeoPoint.
		return new Point(lon, lat);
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

	public void setZoom(int z) {
		zoom = z;
	}

	public int getZoom() {
		return zoom;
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

	// CHECKSTYLE:OFF
	@Override
	public String toString() {
		// Prints every instance field declared in this class, in alphabetical order, but none from
		// MPoiObject. phone is printed raw, so a null shows as "null", unlike getPhone, which
		// returns "".
		return "POIObject [address=" + address + ", comment=" + comment
				+ ", commentCent=" + commentCent + ", commentCount="
				+ commentCount + ", commentLink=" + commentLink
				+ ", couponContent=" + couponContent + ", couponDetail="
				+ couponDetail + ", couponEnd=" + couponEnd + ", couponPhone="
				+ couponPhone + ", couponStart=" + couponStart
				+ ", couponTitle=" + couponTitle + ", date=" + date
				+ ", detail=" + detail + ", direction=" + direction + ", dis="
				+ dis + ", favID=" + favID + ", imagePath=" + imagePath
				+ ", isGetCommentFromNet=" + isGetCommentFromNet
				+ ", isGetDetailFromNet=" + isGetDetailFromNet + ", lat=" + lat
				+ ", lineName=" + lineName + ", link=" + link + ", lon=" + lon
				+ ", name=" + name + ", nid=" + nid + ", number=" + number
				+ ", phone=" + phone + ", regionName=" + regionName
				+ ", state=" + state + ", type=" + type + ", typeName="
				+ typeName + ", validInterval=" + validInterval + ", zoom="
				+ zoom + "]";
	}

	// CHECKSTYLE:ON

}
