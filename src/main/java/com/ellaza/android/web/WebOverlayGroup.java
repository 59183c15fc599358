/*
 * Holds one named set of overlay items of a single type. The constructor copies the given items
 * into its own list, and the accessors read that list under the instance lock.
 */
package com.ellaza.android.web;

import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.WebOverlayManager;

import java.util.LinkedList;
import java.util.List;

public class WebOverlayGroup {
	/** 线路组名 ，根据文件名区分覆盖物 */
	private String name;
	/** 覆盖物类型 */
	private WebOverlayManager.PWebOverlayType type;
	/** 覆盖物列表 */
	private List<PWebOverlayItem> items = new LinkedList<PWebOverlayItem>();

	public WebOverlayGroup(List<PWebOverlayItem> item, String name,
			WebOverlayManager.PWebOverlayType type) {
		this.name = name;
		this.type = type;
		// A null or empty list leaves the group empty rather than failing.
		if (item != null && item.size() != 0) {
			items.addAll(item);
		}

	}

	public final String getName() {
		return name;
	}

	public final WebOverlayManager.PWebOverlayType getType() {
		return type;
	}

	public final Drawable getIcon() {
		if (null != type) {
			return type.getIconDrawable();
		} else {
			return null;
		}
	}

	public final synchronized PWebOverlayItem getItem(int i) {
		// Out-of-range indices, including negative ones, return null instead of throwing.
		if ((i >= 0) && (i < items.size())) {
			return items.get(i);
		} else {
			return null;
		}
	}

	public final synchronized int size() {
		return items.size();
	}

	public final synchronized boolean isEmpty() {
		return (items.size() == 0);
	}

}
