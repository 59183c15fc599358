/*
 * Holds a computed route as two views of the same trip: an ordered list of segments for
 * step-by-step text, and one point list for drawing the whole line, plus where to centre and how
 * far to zoom the map. Each segment can carry its own point and partial path, so a screen can
 * highlight one step without cutting up the full line. Lists are held by reference, and nothing is
 * checked or derived here.
 */
package com.ellaza.android.search.route;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;

/**
 * 路线（驾车、步行、公交换乘详情）：分段说明、整条路径（x为经度，y为纬度，1e-5度）、中心点和缩放级别
 */
public class RouteObject {
	private List<SegInfo> segInfos;
	/**
	 * Example: Point(11640000, 3990000) is longitude 116.4 and latitude 39.9, because x holds
	 * longitude.
	 */
	private ArrayList<Point> linePath;
	private List<String> mRedPOIs;
	private int mLat;
	private int mLon;
	private int mZoomLevel;
	/**
	 * dis is a double while time is an int; this class fixes the unit of neither.
	 */
	private double dis;
	private int time;
	private String city;
	private String link;

	/**
	 * 路段：action 为图标序号（1 为步行，4 起点，5 终点），info 为说明文字
	 */
	public static class SegInfo {
		private int action;
		private String info;
		private Point actPoint;
		private ArrayList<Point> path;
		private int time;

		/**
		 * action is set only here and has no setter, while info, actPoint, path and time can be
		 * filled in after construction.
		 */
		public SegInfo(int action, String info) {
			this.action = action;
			this.info = info;
		}

		public int getAction() {
			return action;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public Point getActPoint() {
			return actPoint;
		}

		public void setActPoint(Point actPoint) {
			this.actPoint = actPoint;
		}

		public ArrayList<Point> getPath() {
			return path;
		}

		public void setPath(ArrayList<Point> path) {
			this.path = path;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}
	}

	public List<SegInfo> getSegInfos() {
		return segInfos;
	}

	public void setSegInfos(List<SegInfo> segInfos) {
		this.segInfos = segInfos;
	}

	public ArrayList<Point> getLinePath() {
		return linePath;
	}

	public void setLinePath(ArrayList<Point> linePath) {
		this.linePath = linePath;
	}

	public List<String> getmRedPOIs() {
		return mRedPOIs;
	}

	public void setmRedPOIs(List<String> mRedPOIs) {
		this.mRedPOIs = mRedPOIs;
	}

	public int getMLat() {
		return mLat;
	}

	public void setMLat(int mLat) {
		this.mLat = mLat;
	}

	public int getMLon() {
		return mLon;
	}

	public void setMLon(int mLon) {
		this.mLon = mLon;
	}

	public int getMZoomLevel() {
		return mZoomLevel;
	}

	public void setMZoomLevel(int mZoomLevel) {
		this.mZoomLevel = mZoomLevel;
	}

	public double getDis() {
		return dis;
	}

	public void setDis(double dis) {
		this.dis = dis;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
