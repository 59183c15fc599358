/*
 * Carries the outcome of one public transit route search between two points of interest. It holds
 * the two endpoints, a route object, a display summary string, a follow-up request link and three
 * separate lists of transfer plans. Every field is set and read only through the plain accessors
 * below, and none of them checks or copies its argument.
 */
package com.ellaza.android.mapbarmap1.pojo;

import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.search.route.RouteObject;

import java.util.List;

// 公交搜索路线的结果数据
public class BusData {
	private POIObject start_poi;
	private POIObject end_poi;
	private RouteObject busRouteObject;
	private String str_distance;// "公交:22分钟  步行88米" "驾车方式:"以*结尾的为不收费" "驾车:*时*分"
	private String link;// 查看详情所需要的link,能否进行下一次的请求
	/**
	 * The three transfer lists have no initializer, so each stays null until its setter runs. The
	 * setters keep the caller's list itself, so later changes the caller makes to it are visible
	 * through the getters.
	 */
	private List<TransferObject> transferList_fast;
	private List<TransferObject> transferList_walk;
	private List<TransferObject> transferList_change;

	public POIObject getStart_poi() {
		return start_poi;
	}

	public void setStart_poi(POIObject start_poi) {
		this.start_poi = start_poi;
	}

	public POIObject getEnd_poi() {
		return end_poi;
	}

	public void setEnd_poi(POIObject end_poi) {
		this.end_poi = end_poi;
	}

	public RouteObject getBusRouteObject() {
		return busRouteObject;
	}

	public void setBusRouteObject(RouteObject busRouteObject) {
		this.busRouteObject = busRouteObject;
	}

	public String getStr_distance() {
		return str_distance;
	}

	public void setStr_distance(String str_distance) {
		this.str_distance = str_distance;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public List<TransferObject> getTransferList_fast() {
		return transferList_fast;
	}

	public void setTransferList_fast(List<TransferObject> transferList_fast) {
		this.transferList_fast = transferList_fast;
	}

	public List<TransferObject> getTransferList_walk() {
		return transferList_walk;
	}

	public void setTransferList_walk(List<TransferObject> transferList_walk) {
		this.transferList_walk = transferList_walk;
	}

	public List<TransferObject> getTransferList_change() {
		return transferList_change;
	}

	public void setTransferList_change(List<TransferObject> transferList_change) {
		this.transferList_change = transferList_change;
	}
}
