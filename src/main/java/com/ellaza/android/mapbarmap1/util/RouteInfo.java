/*
 * Holds display text and icon tables for route guidance steps and maps raw codes onto them.
 * getHeading buckets an angle into one of eight Chinese compass names. getTurnImage turns a
 * message type and a turn type into an index into imgActions, where bus and start/end icons fill
 * the first six slots and turn icons begin at slot 6.
 */
package com.ellaza.android.mapbarmap1.util;

import com.ellaza.android.mapbarmap1.R;

/**
 * 路线控件的说明
 */
public class RouteInfo {

	/**
	 * Indexed by turn type, matching the turnType cases in getTurnImage, e.g. 1 is a left turn.
	 */
	public static final String[] mTurnType = new String[] { "直行", "左转", "调头",
			"右转", "Slightly Left", "Slightly Right", "Hard Left",
			"Hard Right", "靠左行驶", "靠右行驶" };

	/**
	 * Indexed by message type, e.g. 3 is reaching the destination and 7 is entering a roundabout,
	 * matching getTurnImage's cases.
	 */
	public static final String[] mMsgType = new String[] { "进入", "进入", "进入",
			"到达目的地", "进入主路", "驶离主路", "进入匝道", "进入环岛", "驶离环岛", "进入多岔道",
			"进入", "进入", "进入隧道", "采纳轮渡", "路名改变" };

	public static final String getHeading(int dHeading) {
		// Only one 360 is added, so angles below -360 stay negative and, like angles above 360,
		// end up as east.
		if ((dHeading < 0)) {
			dHeading = 360 + dHeading;
		}
		// Buckets are 45 degrees wide around 0 east, 90 north, 180 west and 270 south, e.g. -30
		// becomes 330, which falls in 294 to 338, southeast.
		if ((dHeading <= 338) && (dHeading > 293)) {
			return "东南";
		}
		if ((dHeading <= 293) && (dHeading > 248)) {
			return "南";
		}
		if ((dHeading <= 248) && (dHeading > 203)) {
			return "西南";
		}
		if ((dHeading <= 203) && (dHeading > 158)) {
			return "西";
		}
		if ((dHeading <= 158) && (dHeading > 113)) {
			return "西北";
		}
		if ((dHeading <= 113) && (dHeading > 68)) {
			return "北";
		}
		if ((dHeading <= 68) && (dHeading > 23)) {
			return "东北";
		}
		return "东";
	}
	
	public static final int[] imgActions = new int[] {
			R.drawable.ic_bus_bus_selector, R.drawable.ic_bus_foot_selector,
			R.drawable.ic_bus_change_selector, R.drawable.ic_bus_getoff_selector,
			R.drawable.navi_start, R.drawable.navi_end,
			R.drawable.navi_turn_selector, R.drawable.navi_turn_icons1_selector,
			R.drawable.navi_turn_icons2_selector, R.drawable.navi_turn_icons3_selector,
			R.drawable.navi_turn_icons4_selector, R.drawable.navi_turn_icons5_selector,
			R.drawable.navi_turn_icons6_selector, R.drawable.navi_turn_icons7_selector,
			R.drawable.navi_turn_icons8_selector, R.drawable.navi_turn_icons9_selector,
			R.drawable.navi_turn_icons10_selector, R.drawable.navi_turn_icons11_selector,
			R.drawable.navi_turn_icons12_selector, R.drawable.navi_turn_icons13_selector,
			R.drawable.navi_turn_icons14_selector, R.drawable.navi_turn_icons15_selector,
			R.drawable.navi_turn_icons16_selector, R.drawable.navi_turn_icons17_selector,
			R.drawable.navi_turn_icons18_selector, R.drawable.navi_turn_icons19_selector,
			R.drawable.navi_turn_icons20_selector, R.drawable.navi_turn_icons21_selector,
			R.drawable.navi_turn_icons22_selector, R.drawable.navi_turn_icons23_selector,
			R.drawable.navi_turn_icons24_selector, R.drawable.navi_turn_icons25_selector,
			R.drawable.navi_turn_icons26_selector, R.drawable.navi_turn_icons27_selector,
			R.drawable.navi_turn_icons28_selector, R.drawable.navi_turn_icons29_selector,
			R.drawable.navi_turn_icons30_selector,
			R.drawable.navi_start,R.drawable.navi_end
	};
	
	
	
	// returns an index into imgActions; turn images start at offset 6
	public static final int getTurnImage(int msgTupe,int turnType) {
		int turn_index = 0;
		switch(msgTupe){
		case 0: turn_index = 0;break;//"进入";
		case 2://"进入";
		case 6://"进入匝道";
			switch(turnType){
			case 0: turn_index = 5;break;//直行
			case 1: turn_index = 8;break;//左转
			case 2: turn_index = 2;break;//调头
			case 3: turn_index = 9;break;//右转
			case 4: turn_index = 10;break;//Slightly Left
			case 5: turn_index = 11;break;//Slightly Right
			default: turn_index = 0;break;
			}
			break;
		case 3: turn_index = 1;break;//"目的地";
		case 4: turn_index = 3;break;//"进入主路";
		case 5: turn_index = 6;break;//"驶离主路";
		case 7: turn_index = 4;break;//"进入环岛";
		case 8: turn_index = 7;break;//"驶离环岛";
		default: turn_index = 0;break;
		}
		
		// This shifts past the six leading icons. turn_index never exceeds 11, so results stay
		// within 6 to 17: message 2 with turn 1 gives 8 and returns 14, and unmatched codes return
		// 6.
		int img_selected_index = (turn_index+6) ;
		
		return  img_selected_index;
	}	
}
