/*
 * Plain holder for one navigation snapshot, handed to NavigationListener.onNaviDataChange: the car
 * marker's position, icon and heading, the map heading, road names, distances, remaining time,
 * turn type and the enlarged-view flag.
 */
package com.ellaza.android.navi;

import android.graphics.Point;

/**
 * 导航数据信息
 */
public class NaviData {
    /**
     * Null until assigned, since no default Point is created.
     */
    public Point mCarPoint;                    // 车标位置
    /**
     * Starts at -90 rather than 0, so a new instance already has a nonzero car heading.
     */
    public float mCarRotate = -90;            // 车标方向
    public float mMapRotate = 0;            // 地图方向
    public int mCarIconIndex;                // 车标图片索引
    public String mCurrentRoadName = "";    // 当前道路名字
    public String mNextRoadName = "";        // 下一个道路名字
    public int mTotalDistance;                // 导航起始点到目的地之间的总距离
    public int mRemainTime;                    // 剩余时间
    public int mHasGoneDistance;            // 已经走过的距离
    public int mDistanceToNextTurn;            // 距离下一个路口距离
    public int mDistanceToEnd;                // 距离目的地距离
    public int mTurnType;                    // 路口转向类型
    public int mPoisitionForDetail;
    public boolean mShowExpandView;            // 是否显示放大图
    public Point mMonitorPos;                // 监视器的位置
}
