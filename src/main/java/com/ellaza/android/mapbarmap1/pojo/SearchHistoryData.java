/*
 * Mutable snapshot of the search page: keyword, center point, search type, the selected category
 * code and name, and an untyped detail object. typeCode and typeName have setters but no getters,
 * so nothing can read them back through this class.
 */
package com.ellaza.android.mapbarmap1.pojo;

/**
 * 搜索页的状态, 返回该页时恢复。
 */
public class SearchHistoryData {
	private String keyword;
	private POIObject centerPOI;
	private int searchType;
	private String typeCode;
	private String typeName;
	/** 人人活动或地点详情 */
	private Object poiObject;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public POIObject getCenterPOI() {
		return centerPOI;
	}

	public void setCenterPOI(POIObject centerPOI) {
		this.centerPOI = centerPOI;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Object getPoiObject() {
		return poiObject;
	}

	public void setPoiObject(Object poiObject) {
		this.poiObject = poiObject;
	}
}
