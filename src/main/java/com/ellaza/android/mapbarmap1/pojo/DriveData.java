/*
 * Holds the results of a route request between a start and an end POI. It has four route slots for
 * the fast, short, cheap and walk variants, a boolean iswalk and an int who_request_data.
 * Everything is read and written through plain accessors that do no checks.
 */
package com.ellaza.android.mapbarmap1.pojo;

import com.ellaza.android.search.route.RouteObject;

public class DriveData {
	/**
	 * The four route slots start null and are filled independently. Nothing here ties iswalk to
	 * whether routeObject_walk is set, so the two can disagree unless callers keep them in step.
	 */
	private RouteObject routeObject_fast = null;
	private RouteObject routeObject_short = null;
	private RouteObject routeObject_cheap = null;
	private RouteObject routeObject_walk = null;
	private boolean iswalk = false;
	/**
	 * Has no initializer, so it reads 0 until the setter is called.
	 */
	private int who_request_data;
	private POIObject start_poi;
	private POIObject end_poi;

	public RouteObject getRouteObject_fast() {
		return routeObject_fast;
	}

	public void setRouteObject_fast(RouteObject routeObject_fast) {
		this.routeObject_fast = routeObject_fast;
	}

	public RouteObject getRouteObject_short() {
		return routeObject_short;
	}

	public void setRouteObject_short(RouteObject routeObject_short) {
		this.routeObject_short = routeObject_short;
	}

	public RouteObject getRouteObject_cheap() {
		return routeObject_cheap;
	}

	public void setRouteObject_cheap(RouteObject routeObject_cheap) {
		this.routeObject_cheap = routeObject_cheap;
	}

	public RouteObject getRouteObject_walk() {
		return routeObject_walk;
	}

	public void setRouteObject_walk(RouteObject routeObject_walk) {
		this.routeObject_walk = routeObject_walk;
	}

	public boolean isIswalk() {
		return iswalk;
	}

	public void setIswalk(boolean iswalk) {
		this.iswalk = iswalk;
	}

	public int getWho_request_data() {
		return who_request_data;
	}

	public void setWho_request_data(int who_request_data) {
		this.who_request_data = who_request_data;
	}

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
}
