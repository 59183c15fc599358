/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.place;

/** 附近的一个活动（优惠、团购）；name 是活动所在地点的名字，经纬度以度计，distance 以米计 */
public class ActivityPoiItem {
	private String pid;
	private String name;
	private String activityCaption;
	private String address;
	private String url;
	private String activityContents;
	private double distance;
	private long eventId;
	private int eventCount;
	private int eventState;
	private int eventType;
	private long broadSDate;
	private long broadEDate;
	private long eventSDate;
	private long eventEDate;
	private String eventSource;
	private String eventSourceWapUrl;
	private String eventMobileLogoUrl;
	private String eventLogoUrl;
	private double longitude;
	private double latitude;
	private String description;
	private String poiType;
	private long groupBuyId;
	private String groupBuyOriginalPrice;
	private String groupBuyCurrentPrice;
	private float groupBuyRate;
	private String groupBuySpare;

	public ActivityPoiItem(String pid, String name, String activityCaption, String address, String url,
			String activityContents, double distance, long eventId, int eventCount, int eventState,
			int eventType, long broadSDate, long broadEDate, long eventSDate, long eventEDate,
			String eventSource, String eventSourceWapUrl, String eventMobileLogoUrl, String eventLogoUrl,
			double longitude, double latitude, String description, String poiType, long groupBuyId,
			String groupBuyOriginalPrice, String groupBuyCurrentPrice, float groupBuyRate,
			String groupBuySpare) {
		this.pid = pid;
		this.name = name;
		this.activityCaption = activityCaption;
		this.address = address;
		this.url = url;
		this.activityContents = activityContents;
		this.distance = distance;
		this.eventId = eventId;
		this.eventCount = eventCount;
		this.eventState = eventState;
		this.eventType = eventType;
		this.broadSDate = broadSDate;
		this.broadEDate = broadEDate;
		this.eventSDate = eventSDate;
		this.eventEDate = eventEDate;
		this.eventSource = eventSource;
		this.eventSourceWapUrl = eventSourceWapUrl;
		this.eventMobileLogoUrl = eventMobileLogoUrl;
		this.eventLogoUrl = eventLogoUrl;
		this.longitude = longitude;
		this.latitude = latitude;
		this.description = description;
		this.poiType = poiType;
		this.groupBuyId = groupBuyId;
		this.groupBuyOriginalPrice = groupBuyOriginalPrice;
		this.groupBuyCurrentPrice = groupBuyCurrentPrice;
		this.groupBuyRate = groupBuyRate;
		this.groupBuySpare = groupBuySpare;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getActivityCaption() {
		return activityCaption;
	}

	public String getAddress() {
		return address;
	}

	public String getUrl() {
		return url;
	}

	public String getActivityContents() {
		return activityContents;
	}

	public double getDistance() {
		return distance;
	}

	public long getEventId() {
		return eventId;
	}

	public int getEventCount() {
		return eventCount;
	}

	public int getEventType() {
		return eventType;
	}

	public long getBroadSDate() {
		return broadSDate;
	}

	public long getBroadEDate() {
		return broadEDate;
	}

	public long getEventSDate() {
		return eventSDate;
	}

	public long getEventEDate() {
		return eventEDate;
	}

	public String getEventSource() {
		return eventSource;
	}

	public String getEventSourceWapUrl() {
		return eventSourceWapUrl;
	}

	public String getEventMobileLogoUrl() {
		return eventMobileLogoUrl;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getDescription() {
		return description;
	}

	public String getPoiType() {
		return poiType;
	}

	public long getGroupBuyId() {
		return groupBuyId;
	}

	public String getGroupBuyOriginalPrice() {
		return groupBuyOriginalPrice;
	}

	public String getGroupBuyCurrentPrice() {
		return groupBuyCurrentPrice;
	}

	public float getGroupBuyRate() {
		return groupBuyRate;
	}

	public String getGroupBuySpare() {
		return groupBuySpare;
	}
}
