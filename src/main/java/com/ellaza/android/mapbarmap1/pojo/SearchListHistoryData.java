/*
 * Mutable snapshot of the result-list page so it can be rebuilt without repeating the request:
 * query text and city, category, paging counters, coordinates, sort order, search types, scroll
 * and tab state, the loaded rows, and Renren place data (one friend item and two feed lists). The
 * setters store references, so later changes to a list passed in also show up here.
 */
package com.ellaza.android.mapbarmap1.pojo;

import com.renren.mobile.rmsdk.place.PlaceFeedResponse;
import com.renren.mobile.rmsdk.place.PlaceFriendItem;

import java.util.List;

/**
 * 结果列表页的状态(列表数据、分页、排序和人人好友动态), 返回该页时恢复。
 */
public class SearchListHistoryData {
	private String cityName;
	private String keyword;
	private String word;
	private String categoryCode;
	private String categoryName;
	/**
	 * currentCount, currentPageNumber and totalCount are independent ints; nothing here keeps
	 * currentCount within totalCount, so a restoring page gets back exactly what it saved.
	 */
	private int currentCount;
	private int currentPageNumber;
	private int totalCount;
	/**
	 * lat and lon are ints rather than doubles, so they hold coordinates in whatever integer scale
	 * the caller used when saving.
	 */
	private int lat;
	private int lon;
	private int order_type;
	private int searchType;
	private int specificSearchType;
	private boolean canScroll;
	private boolean show_tab;
	/**
	 * Declared as List<Object>, so rows of different types can share one list and each element has
	 * to be cast when read.
	 */
	private List<Object> listData;
	/**
	 * The Renren SDK objects are kept as received; assignedFeedList and hasPhotoList are two
	 * separate lists of the same feed type.
	 */
	private PlaceFriendItem renrenFriendItem;
	private List<PlaceFeedResponse> assignedFeedList;
	private List<PlaceFeedResponse> hasPhotoList;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}

	public int getCurrentPageNumber() {
		return currentPageNumber;
	}

	public void setCurrentPageNumber(int currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public int getSpecificSearchType() {
		return specificSearchType;
	}

	public void setSpecificSearchType(int specificSearchType) {
		this.specificSearchType = specificSearchType;
	}

	public boolean isCanScroll() {
		return canScroll;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public boolean isShow_tab() {
		return show_tab;
	}

	public void setShow_tab(boolean show_tab) {
		this.show_tab = show_tab;
	}

	public List<Object> getListData() {
		return listData;
	}

	public void setListData(List<Object> listData) {
		this.listData = listData;
	}

	public PlaceFriendItem getRenrenFriendItem() {
		return renrenFriendItem;
	}

	public void setRenrenFriendItem(PlaceFriendItem renrenFriendItem) {
		this.renrenFriendItem = renrenFriendItem;
	}

	public List<PlaceFeedResponse> getAssignedFeedList() {
		return assignedFeedList;
	}

	public void setAssignedFeedList(List<PlaceFeedResponse> assignedFeedList) {
		this.assignedFeedList = assignedFeedList;
	}

	public List<PlaceFeedResponse> getHasPhotoList() {
		return hasPhotoList;
	}

	public void setHasPhotoList(List<PlaceFeedResponse> hasPhotoList) {
		this.hasPhotoList = hasPhotoList;
	}
}
