/*
 * Holds shared navigation settings: mutable static mode flags, label tables for turn and message
 * types, delay and message codes, and a helper that turns an angle into a compass label. The
 * message table is indexed by type code, and codes 0, 1, 2, 10 and 11 all map to "进入". The four
 * message codes are distinct, and the long-press code 100004 is declared before the overview code
 * 100003.
 */
package com.ellaza.android.navi;

public class NaviConfigs {
    /** 版本号 */
    public static final String MAPBAR_VERSION = "V4.5.68550";
    
	// mapMode
	/** 当前导航模式 */
	public static int mNaviType = 0;
	public static boolean mIsMapLock = true;
	public static boolean mIsScanForGps = false; // 模拟导航的时候是否请求gps数据
	
	/** 转向类型 */
	public final static String mTurnType[] = { "直行", "左转", "调头", "右转",
			"左前方", "右前方","左后方","右后方",
			"靠左行驶","靠右行驶" };
	/** 播报Message类型 */
	public final static String mMsgType[] = { "进入", "进入", "进入",
			"到达目的地", "进入主路", "驶离主路",
			"进入匝道", "进入环岛", "驶离环岛",
			"进入多岔道", "进入", "进入",
			"进入隧道", "采纳轮渡", "路名改变" };
	/** 等待开启地图自动锁屏消息的时间 */
	public static final int TIME_LOCKMAP = 10000;
	/** 等待开启自动比例尺消息的时间 */
	public static final int TIME_AUTOZOOM = 10500;
    /** 等待显示全览图消息的时间 */
    public static final int TIME_SHOWEXPANDVIEW = 10000;
    /** 复位长按的时间 */
    public static final int TIME_LONGPRESSENABLE = 500;
	/** 开启地图自动锁屏消息 */
	public static final int MSG_WAITING_FOR_LOCKMAP = 100001;
	/** 开启自动比例尺消息 */
	public static final int MSG_WAITING_FOR_AUTOZOOM = 100002;
	/** 复位长按消息 */
	public static final int MSG_WAITING_FOR_LONGPRESSENABLE = 100004;
	/** 开启显示全览图消息 */
	public static final int MSG_WAITING_FOR_SHOWEXPANDVIEW = 100003;
	
    /** 导航数据版本 */
    public static int NAVI_DATA_VERSION = 0;
	/**
	 * 根据角度返回方向
	 * @param angle
	 * @return
	 */
	public static final String getHeading(int angle){
		// 360 is added only once, so -30 becomes 330 and returns "东南", while an angle below -360
		// stays negative.
		if (angle < 0) {
			angle += 360;
		}
		if (angle <= 338 && angle > 293) {
			return "东南";
		} else if (angle <= 293 && angle > 248) {
			return "南";
		} else if (angle <= 248 && angle > 203) {
			return "西南";
		} else if (angle <= 203 && angle > 158) {
			return "西";
		} else if (angle <= 158 && angle > 113) {
			return "西北";
		} else if (angle <= 113 && angle > 68) {
			return "北";
		} else if (angle <= 68 && angle > 23) {
			return "东北";
		} else {
			// Reached for angles above 338, for 0 through 23, and for any value no earlier branch
			// matches, such as a negative one.
			return "东";
		}
		
	}

}
