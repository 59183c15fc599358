/*
 * Integer codes for navigation: guidance message kinds, turn types at a junction, and the kinds of
 * waypoint on a route. Each group restarts its numbering at 0, so a value only has meaning within
 * its own group.
 */
package com.ellaza.android.navi;

/**
 * 导航参数
 **/
public class NaviParameter {
    // 经过信息提示
    public static final int NAVI_MSG_None = 0;
    /**
     * NAVI_MSG_None is 0, so real messages run from 1 to 14 without gaps.
     */
    public static final int NAVI_MSG_Start = 1;
    public static final int NAVI_MSG_Enroute = 2;
    public static final int NAVI_MSG_Arrival = 3;
    public static final int NAVI_MSG_Entrance = 4;
    public static final int NAVI_MSG_Exit = 5;
    public static final int NAVI_MSG_Junction = 6;
    public static final int NAVI_MSG_Enter_Rotary = 7;
    public static final int NAVI_MSG_Exit_Rotary = 8;
    public static final int NAVI_MSG_Enter_Fork = 9;
    public static final int NAVI_MSG_Enter_Ramp = 10;
    public static final int NAVI_MSG_Enter_Via = 11;
    public static final int NAVI_MSG_Enter_Tunnel = 12;
    public static final int NAVI_MSG_Take_Ferry = 13;
    public static final int NAVI_MSG_Name_Change = 14;

    // 路口类型
    public static final int NAVI_TURN_Straight = 0;
    /**
     * Turn codes run from 0 to 9 and overlap numerically with the other groups.
     */
    public static final int NAVI_TURN_Left = 1;
    public static final int NAVI_TURN_UTurn = 2;
    public static final int NAVI_TURN_Right = 3;
    public static final int NAVI_TURN_Slightly_Left = 4;
    public static final int NAVI_TURN_Slightly_Right = 5;
    public static final int NAVI_TURN_Hard_Left = 6;
    public static final int NAVI_TURN_Hard_Right = 7;
    public static final int NAVI_TURN_Bear_Left = 8;
    public static final int NAVI_TURN_Bear_Right = 9;

    // 路线途经拍摄点和红绿灯类型
    public static final int WAYPOINT_TYPE_CAMERA = 0;                 // 摄像头
    /**
     * Camera and traffic light are the only two waypoint kinds.
     */
    public static final int WAYPOINT_TYPE_TRAFFICLIGHTS = 1;        // 红绿灯
}
