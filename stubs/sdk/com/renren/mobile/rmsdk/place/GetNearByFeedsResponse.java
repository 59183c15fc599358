/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.place;

/** 一个位置附近的新鲜事 */
public class GetNearByFeedsResponse {
	private PlaceFeedResponse[] feedList;

	public PlaceFeedResponse[] getFeedList() {
		return feedList;
	}
}
