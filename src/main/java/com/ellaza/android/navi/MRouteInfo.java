/*
 * Holds a calculated route: start and end places, map centre and zoom, guidance points, segments,
 * total time and length, road count and the point path. It stores exactly what its setters and the
 * public mRoutePoisInfo field are given. Lists and Points are kept by reference, so the caller
 * shares them. The nested MActionInfo describes one guidance point and RouteSegInfo describes one
 * segment. Many of RouteSegInfo's fields, including announcement points and traffic light
 * positions, are public and are read and written without accessors.
 */
package com.ellaza.android.navi;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 算路结果
 */
public class MRouteInfo {
	/** 起终点信息：包括起点地名，起点坐标点；终点地名，终点坐标点  */
	public MRoutePoisInfo mRoutePoisInfo; 
	private int mLat;				//算路结果的地图中心点
	private int mLon;
	private int zoomLevel;				//算路结果的地图层级
	private Vector<MActionInfo> actInfos;//算路结果返回的引导点信息
	private String link;
	private Vector<RouteSegInfo> segInfos;//算路结果路段信息
	private int time;            		//算路结果所需时间，单位为s
	private int roadNum;  				//路段数
	private double dis;            	//算路结果路线总长（米）
	private ArrayList<Point> linePath;	//算路结果线段点信息

	/**
	 * 设置路线引导点信息
	 * @param actInfos
	 */
	public void setActInfos(Vector<MActionInfo> actInfos) {
		// Stores the vector itself rather than a copy, so later changes by the caller show here.
		this.actInfos = actInfos;
	}

	/**
	 * 获取路线引导点信息
	 * @return
	 */
	public Vector<MActionInfo> getActInfos() {
		return actInfos;
	}

	/*
	 * 动作点信息类
	 */
	public static class MActionInfo {
		private String info;  		//引导的详细信息
		private int dis;			//距离下一引导点距离
		private int action;			//引导点的左转或右转
		private Point actPoint;		//引导点对应的图层坐标
		/**
		 * The -1 default never survives, because the only constructor assigns arrowPosition.
		 */
		private int arrowPosition = -1; 
		private float carAngle;
		
		/**
		 * The argument order differs from the field order: actPoint comes third and action fourth.
		 */
		public MActionInfo(String info, int dis, Point actPoint, int action, int arrowPosition, float carAngle) {
			super();
			this.info = info;
			this.dis = dis;
			this.actPoint = actPoint;
			this.action = action;
			this.arrowPosition = arrowPosition;
			this.carAngle = carAngle;
		}
		/**
		 * 设置箭头相对导航点的位置
		 * @param position
		 */
		public void setArrowPosition(int position) {
			arrowPosition = position;
		}
		/**
		 * 获取箭头相对导航点的位置
		 * @return
		 */
		public int getArrowPosition() {
			return arrowPosition;
		}
		/**
		 * 设置箭头相对导航点的角度
		 * @param angle
		 */
		public void setCarAngle(float angle) {
			this.carAngle = angle;
		}
		/**
		 * 获取箭头相对导航点的角度
		 * @return
		 */
		public float getCarAngle() {
			return carAngle;
		}
		
		/**
		 * 设置动作点信息 
		 * @param info
		 */
		public void setInfo(String info) {
			this.info = info;
		}
		
		/**
		 * 获取动作点信息 
		 * @return 动作点信息
		 */
		public String getInfo() {
			return this.info;
		}
		
		/**
		 * 设置引导点的距离 
		 * @param dis
		 */
		public void setDis(int dis) {
			this.dis = dis;
		}
		
		/**
		 * 获取引导点距离下一个引导点的距离 
		 * @return
		 */
		public int getDis() {
			return this.dis;
		}
		
		/**
		 * 设置引导点坐标 
		 * @param actPoint
		 */
		public void setActPoint(Point actPoint) {
			this.actPoint = actPoint;
		}
		
		/**
		 * 获取引导点坐标 
		 * @return
		 */
		public Point getActPoint() {
			return this.actPoint;
		}
		
		/**
		 * 设置引导点的行动类型（左右转） 
		 * @param action
		 */
		public void setAction(int action) {
			this.action = action;
		}
		
		/**
		 * 获取引导点的行动类型（左右转）
		 * @return
		 */
		public int getAction() {
			return this.action;
		}
	}

	/**
	 * Like the other setters, this keeps the caller's list rather than copying it.
	 */
	public void setLinePath(ArrayList<Point> linePath) {
		this.linePath = linePath;
	}

	public ArrayList<Point> getLinePath() {
		return linePath;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}
	
	/**
	 * 设置算路结果路线总长（米）
	 * @param dis
	 */
	public void setDis(double dis) {
		this.dis = dis;
	}
	
	/**
	 * 获取算路结果路线总长（米）
	 * @return
	 */
	public double getDis() {
		return this.dis;
	}
	
	/**
	 * 设置算路结果所需时间，单位为s
	 * @param time
	 */
	public void setTime(int time) {
		this.time = time;
	}
	
	/**
	 * 获取算路结果所需时间，单位为s 
	 * @return
	 */
	public int getTime() {
		return this.time;
	}
	
	/**
	 * 获取路段路口动作
	 * <p>提供给路径概览界面数据使用</p>
	 */
	public static class RouteSegInfo {
		/**
		 * Of the segment state, only action, info, actPoint, the two road names, time, distance,
		 * path, wayPois and maneuverIndex have accessors; everything else is a public field.
		 */
		private int action;				//路口动作
		private String info;				//路段描述
		private Point actPoint;			//路口坐标点
		
		private String curRoadName;	// 当前路名
		private String nextRoadName;	// 下一路名
		private int time;				// 累积花费时间
		private int distance;			// 累积距离
		public int leaveDis;				// 第二个引导点和第一个引导点的距离
		
		private ArrayList<Point> path;
		/**
		 * maneuverIndex and mManuverIndex are separate fields, and getManeuverIndex and
		 * setManeuverIndex touch only the first.
		 */
		public  int maneuverIndex;	//标记，在算路的时候自动生成每路段对应的maneuver编号
    	public  int ordinalIndex;	//positon，在算路的时候自动生成每路口对应转向的位置
        public  int mTurnType;		//转向类型，如直行、左转、右转等
        public  int mRoadType;		//路段类型，如高速路、普通道路、轮渡等
        public  int mMsgType;		//播报Message类型，如进入，退出等
        public  int mStartIndex;		//当前路段所在数组中的起始索引
        public  int mEndIndex;		//终点的索引值
        public  int mManuverIndex;	//当前路段对应Maneuver的点索引值
        public  Rect mBounds;
        //路线特征属性
        public int mPlayLevel;
        public String mSignRoad;		//标志路名

        /**
         * MPlayPointInfo compares by mPlayDis, so this list can be sorted by distance with
         * Collections.sort.
         */
        public ArrayList<MPlayPointInfo> mPlayPts; 
        public Vector<WayPointInfo> mLightPois;		//红绿灯坐标
        public int mNextPlayIndex;//下次播报内容
        
        public int getManeuverIndex() {
			return maneuverIndex;
		}

		public void setManeuverIndex(int maneuverIndex) {
			this.maneuverIndex = maneuverIndex;
		}
        
        public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}

		/**
		 * Declared after the accessors but part of the same segment state; it is null until
		 * setWayPoints is called.
		 */
		private Vector<WayPointInfo> wayPois;		//路段上POI点集
        
		/**
		 * 构造方法
		 * @param action	路口/路段的动作
		 * @param info		路口/路段描述
		 */
		public RouteSegInfo(int action, String info) {
			this.action = action;
			this.info = info;
		}
		
		/**
		 * 获取路口/路段的动作
		 * @return
		 */
		public int getAction() {
			return action;
		}
		
		/**
		 * 设置路口/路段的动作
		 * @param action
		 */
		public void setAction(int action) {
			this.action = action;
		}
		
		/**
		 * 获取路口/路段的描述
		 * @return
		 */
		public String getInfo() {
			return info;
		}

		/**
		 * 设置路口/路段的描述
		 * @param info
		 */
		public void setInfo(String info) {
			this.info = info;
		}

		/**
		 * 获取引导点坐标
		 * @return
		 */
		public Point getActPoint() {
			return actPoint;
		}

		/**
		 * 设置引导点坐标
		 * @param actPoint
		 */
		public void setActPoint(Point actPoint) {
			this.actPoint = actPoint;
		}
		
		/**
		 * 获取路段信息
		 * @return
		 */
		public ArrayList<Point> getPath() {
			return path;
		}

		/**
		 * 设置路段信息
		 * @param path
		 */
		public void setPath(ArrayList<Point> path) {
			this.path = path;
		}
		
		/**
		 * 设置当前路名
		 * @param name
		 */
		public void setCurRoadName(String name) {
			this.curRoadName = name;
		}
		
		/**
		 * 获取当前路名
		 * @return
		 */
		public String getCurRoadName() {
			return curRoadName;
		}

		/**
		 * 设置下一路名
		 * @param name
		 */
		public void setNextRoadName(String name) {
			this.nextRoadName = name;
		}
		
		/**
		 * 获取下一路名
		 * @return
		 */
		public String getNextRoadName() {
			return nextRoadName;
		}

		/**
		 * 获取上段和此段的POI点数
		 * @return
		 */
		public int getWayPoiNum() {
			// Returns 0 instead of failing when no points have been set.
			if (wayPois != null) {
				return wayPois.size();
			}
			return 0;
		}
		
		/**
		 * 获取上段和此段上POI点
		 * @return
		 */
		public Vector<WayPointInfo> getWayPois() {

			return wayPois;
		}
		
		/**
		 * 设置上段和此段上POI点
		 * @param pois
		 */
		public void setWayPoints(Vector<WayPointInfo> pois) {
			// Keeps the given vector, so getWayPois returns the same object.
			wayPois = pois;
		}
	}

	/**
	 * The accessor names keep the M prefix: getMLat and setMLat, getMLon and setMLon.
	 */
	public int getMLat() {
		return mLat;
	}

	public void setMLat(int mCenterLat) {
		this.mLat = mCenterLat;
	}

	public int getMLon() {
		return mLon;
	}

	public void setMLon(int mCenterLon) {
		this.mLon = mCenterLon;
	}

	/**
	 * The getter and setter for zoomLevel are named getMZoomLevel and setMZoomLevel, with the road
	 * count methods between them.
	 */
	public int getMZoomLevel() {
		return zoomLevel;
	}
	
	public void setRoadNum(int roadNum) {
		this.roadNum = roadNum;
	}
	
	public int getRoadNum() {
		return roadNum;
	}
	
	public void setMZoomLevel(int mZoomLevel) {
		this.zoomLevel = mZoomLevel;
	}

	public void setSegInfos(Vector<RouteSegInfo> segInfos) {
		this.segInfos = segInfos;
	}

	public Vector<RouteSegInfo> getSegInfos() {
		return segInfos;
	}

}
