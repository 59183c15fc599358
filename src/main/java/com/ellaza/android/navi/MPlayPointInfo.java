/*
 * Holds one navigation announcement point and its play flags; instances sort by distance to the
 * point.
 */
package com.ellaza.android.navi;

import android.graphics.Point;

public class MPlayPointInfo implements Comparable<Object> {
	 public int mKey;		//Key
	 public int mPlayDis; 	//到播报点的距离
	 public int mRoadIndex; //播报点在哪个Segment
	 public int mWayPtIndex;//播报点在Segment中的第几个点
	 public int mPlayCode; 	//播报码
	 public int mMsgType; 	//Tts的信息类型
	 public int mTurnType;  //Tts的转向信息
	 public String mNextSign;   //Tts的下个标牌信息
	 public int mPlayLevel; //播放优先级
	 public int mType;		//播报点的类型
	 public Point mPlayPoint; //播报点位置
	 public String mNextName;
	 public int mFrontPtIndex;//进入播报同一个位置的前一个播报点Index
	 public int mTheRoadDis;	
	 
	 // 处理单个播报信息优化参数
	 public boolean isPlayDis = true; // 是否距离信息
	 public boolean isPlayNextTurn = false; // 是否进入播报完毕，播放下一次转向
	 public boolean isPlayRoadName = true; // 是否进入播报完毕，播放下一路名
	 public boolean isCamera = false; // 是否电子眼
	 public boolean isForcePlay = false;

	// 按到播报点的距离排序
	@Override
	public int compareTo(Object another) { 
		// Any other argument type throws ClassCastException. Subtraction gives ascending order:
		// 120 against 300 gives -180, so the point at 120 comes first.
		MPlayPointInfo mPlayPointInfo = (MPlayPointInfo)another;
		return mPlayDis-mPlayPointInfo.mPlayDis;
	}
	 
}
