/*
 * Holds public mutable fields for a point's coordinates, type, play distances, speed and text.
 */
package com.ellaza.android.navi;

public class WayPointInfo {
	
	public int mType;
	public int mLat;	//途径点纬度
	public int mLng;
	public int mParentType;
	public int[] mPlayDisArrs;//多级播报
	public int mPlayLevel; //级数
	
	public int mPlayDisNum;
	public int mMyDis;
	public int mOnRoadIndex;
	public int mSpeed;
	public String mPlayText;
}
