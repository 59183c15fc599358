/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.place;

/** 附近好友的一页；count 为全部好友数 */
public class GetFriendListResponse {
	private int count;
	private PlaceFriendItem[] friendList;

	public int getCount() {
		return count;
	}

	public PlaceFriendItem[] getFriendList() {
		return friendList;
	}
}
