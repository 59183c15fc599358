/*
 * Shows point-of-interest icon layers fetched by grid cell. requestRender works out the cells that
 * cover the screen for each enabled type from the camera's zoom, size and centre. It drops cells
 * that have left the view and asks TrafficImageCache for every cell. groups maps each cell key to
 * a downloaded group or to a null placeholder. drawGrid may run on a download thread and fills a
 * placeholder only when the cell is still wanted. draw and onTap work on a snapshot of the filled
 * groups. Every access to groups is synchronized on it.
 */
package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.maps.vector.GLAnnotation;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.web.PWebOverlayItem;
import com.ellaza.android.web.TrafficImageCache;
import com.ellaza.android.web.WebOverlayGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Web覆盖物（加油站、酒店等图标图层）。按当前视野把地图分成网格，每格每种图层为一组，
 * 由TrafficImageCache从扩展图层服务器取得并缓存，取到后在地图上画出各条目的图标。
 * 点击图标时通知OnWebItemClickListener。
 */
public class WebOverlayManager {
	private static final String TAG = "WebOverlayManager";
	private static final int CACHE_CAPACITY = 64;

	/**
	 * Web覆盖物的类型，图标由使用者设置
	 */
	public enum PWebOverlayType {
		GreaseType("加油站", "gas"), HotelType("酒店", "hotel"), GreaseSXType("加油站", "gassx");

		private final String catalogName;
		/** 扩展图层服务器上的图层名 */
		private final String layer;
		/**
		 * Enum constants are shared, so an icon set here applies to every manager and map.
		 */
		private Drawable icon;

		private PWebOverlayType(String catalogName, String layer) {
			this.catalogName = catalogName;
			this.layer = layer;
		}

		/**
		 * The icon is drawn with its bottom centre on the item's point.
		 */
		public PWebOverlayType setIconDrawable(Drawable icon) {
			// Bounds are set on the drawable itself; a null icon is stored as null.
			this.icon = ItemizedOverlay.boundCenterBottom(icon);
			return this;
		}

		public Drawable getIconDrawable() {
			return icon;
		}

		public String getCatalogName() {
			return catalogName;
		}
	}

	public interface OnWebItemClickListener {
		void onClick(PWebOverlayType type, PWebOverlayItem item);
	}

	public static class SimpleOnWebItemClickListener implements OnWebItemClickListener {
		public void onClick(PWebOverlayType type, PWebOverlayItem item) {
		}
	}

	private final MapView mapView;
	private final TrafficImageCache cache;
	/**
	 * Enabled types in the order they were added; addWebOverlay keeps out duplicates.
	 */
	private final List<PWebOverlayType> types = new ArrayList<PWebOverlayType>();
	/** 当前视野内的网格，及其中已取到的组（尚未取到的为null），按key */
	private final Map<String, WebOverlayGroup> groups = new LinkedHashMap<String, WebOverlayGroup>();
	private OnWebItemClickListener clickListener;

	WebOverlayManager(Context context, MapView mapView) {
		this.mapView = mapView;
		// Downloaded data is cached under a web folder in the app cache directory, created here if
		// it is absent.
		File dir = new File(context.getCacheDir(), "web");
		dir.mkdirs();
		cache = new TrafficImageCache(context, dir, null, CACHE_CAPACITY);
	}

	public void addWebOverlay(PWebOverlayType type) {
		// Null and already enabled types are ignored, so no extra render is requested for them.
		if (type != null && !types.contains(type)) {
			types.add(type);
			requestRender();
		}
	}

	public void removeWebOverlay(PWebOverlayType type) {
		// The type's groups are not cleared here. The requestRender this triggers builds cells
		// only from the remaining types, so their keys fall away and the groups are dropped.
		if (types.remove(type)) {
			requestRender();
		}
	}

	public void setOnWebItemClickListener(OnWebItemClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Works out the grid cells the map shows now for each type, drops the groups out of view and
	 * asks the cache for the others; a group already cached is drawn at once, the rest when its
	 * download ends. The parsing in WebOverlayLoader places an item at the cell's screen corner
	 * (x1, y1) plus its offset, measured from the map centre with the same scale as here.
	 */
	public void requestRender() {
		int zoom = mapView.getZoomLevel();
		int width = mapView.getMapWidth();
		int height = mapView.getMapHeight();
		GeoPoint center = mapView.getMapCenter();
		int cx = center.getLongitudeE6();
		int cy = center.getLatitudeE6();
		// microdegrees per screen pixel
		float ex = 10f * Configs.getScaleMeters(zoom) / Configs.scaleDivisorX;
		float ey = 10f * Configs.getScaleMetersAlt(zoom) / Configs.scaleDivisorY;
		float cellW = Configs.tileSize * ex;
		float cellH = Configs.tileSize * ey;
		// Math.floor keeps cells aligned below zero too. With ex = 10 and a tileSize of 256, cells
		// are 2560 wide. A centre longitude of 1000000 and a width of 480 give gx0 =
		// floor(997600/2560) = 389 and gx1 = floor(1002400/2560) = 391, so three columns.
		int gx0 = (int) Math.floor((cx - width / 2 * ex) / cellW);
		int gx1 = (int) Math.floor((cx + width / 2 * ex) / cellW);
		int gy0 = (int) Math.floor((cy - height / 2 * ey) / cellH);
		int gy1 = (int) Math.floor((cy + height / 2 * ey) / cellH);

		Map<String, int[]> cells = new LinkedHashMap<String, int[]>();
		for (PWebOverlayType type : types) {
			for (int gx = gx0; gx <= gx1; gx++) {
				for (int gy = gy0; gy <= gy1; gy++) {
					// x1 and y1 are the screen position of the cell's top-left corner: its west
					// edge gx*cellW and its north edge (gy+1)*cellH. y is flipped because latitude
					// grows upward. Continuing the example, gx 390 gives x1 = 240 + (998400 -
					// 1000000) / 10 = 80.
					int x1 = Math.round(width / 2 + (gx * cellW - cx) / ex);
					int y1 = Math.round(height / 2 - ((gy + 1) * cellH - cy) / ey);
					// The key is layer/zoom/gx_gy, so another zoom or type makes a different
					// group. The value holds the type's ordinal and the corner.
					cells.put(type.layer + "/" + zoom + "/" + gx + "_" + gy, new int[] { type.ordinal(), x1, y1 });
				}
			}
		}
		// Groups whose key is not among the new cells lose their tap annotations and are removed.
		// New keys get a null placeholder so that drawGrid will accept their data. Existing
		// entries are kept, loaded or not.
		synchronized (groups) {
			Iterator<Map.Entry<String, WebOverlayGroup>> it = groups.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, WebOverlayGroup> entry = it.next();
				if (!cells.containsKey(entry.getKey())) {
					removeAnnotations(entry.getValue());
					it.remove();
				}
			}
			for (String key : cells.keySet()) {
				if (!groups.containsKey(key)) {
					groups.put(key, null);
				}
			}
		}
		// Every cell is requested on each call, loaded or not. A failure for one cell is logged,
		// and the remaining cells still load.
		for (Map.Entry<String, int[]> cell : cells.entrySet()) {
			int[] c = cell.getValue();
			try {
				// The centre is passed as the microdegree values divided by 10, with integer
				// truncation.
				cache.loadTraffic(this, cells.size(), true, cell.getKey(), PWebOverlayType.values()[c[0]], mapView,
						c[1], c[2], zoom, cx / 10, cy / 10);
			} catch (Exception e) {
				Log.e(TAG, "loading " + cell.getKey(), e);
			}
		}
		mapView.postInvalidate();
	}

	/**
	 * A group that has arrived is shown if its cell is still in view. May be called from the
	 * download thread.
	 */
	public void drawGrid(WebOverlayGroup group) {
		synchronized (groups) {
			// A group whose key was dropped while it downloaded, because the map moved or zoomed,
			// is discarded. Its name must match the cell key built in requestRender.
			if (groups.containsKey(group.getName())) {
				groups.put(group.getName(), group);
			}
		}
		mapView.postInvalidate();
	}

	/**
	 * The copy is taken under the lock so draw and onTap can iterate without holding it.
	 * Placeholders are skipped.
	 */
	private List<WebOverlayGroup> shownGroups() {
		List<WebOverlayGroup> list = new ArrayList<WebOverlayGroup>();
		synchronized (groups) {
			for (WebOverlayGroup group : groups.values()) {
				if (group != null) {
					list.add(group);
				}
			}
		}
		return list;
	}

	private static void removeAnnotations(WebOverlayGroup group) {
		// The loop condition skips null groups, which are cells never loaded.
		for (int i = 0; group != null && i < group.size(); i++) {
			PWebOverlayItem item = group.getItem(i);
			if (item.mAnnot != null) {
				GLOverlayManager.removeAnnotation(item.mAnnot);
				// Cleared so that a later tap on the same item makes a new annotation.
				item.mAnnot = null;
			}
		}
	}

	void draw(Canvas canvas, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (WebOverlayGroup group : shownGroups()) {
			// All items in a group share the group's icon. A null icon draws nothing, because
			// drawAt returns on null.
			Drawable icon = group.getIcon();
			for (int i = 0; i < group.size(); i++) {
				projection.toPixels(group.getItem(i).getPoint(), point);
				Overlay.drawAt(canvas, icon, point.x, point.y, false);
			}
		}
	}

	/**
	 * The top-most item whose icon contains the tap is handed to the listener, with an annotation
	 * on the map that can show its tip.
	 */
	boolean onTap(GeoPoint p, MapView mapView) {
		if (clickListener == null) {
			return false;
		}
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point point = new Point();
		List<WebOverlayGroup> list = shownGroups();
		// Both loops run backward, the reverse of draw order, so the icon painted last wins. A
		// group without an icon is never hit.
		for (int g = list.size() - 1; g >= 0; g--) {
			WebOverlayGroup group = list.get(g);
			Drawable icon = group.getIcon();
			for (int i = group.size() - 1; icon != null && i >= 0; i--) {
				PWebOverlayItem item = group.getItem(i);
				projection.toPixels(item.getPoint(), point);
				// Icon bounds are relative to the item's point. With boundCenterBottom, a 20x30
				// icon covers 10 px on each side and 30 px above it.
				if (icon.getBounds().contains(tap.x - point.x, tap.y - point.y)) {
					// The annotation is made once per item and kept until the item's group leaves
					// the view.
					if (item.mAnnot == null) {
						item.mAnnot = new GLAnnotation(0, item.getPoint().getMapPoint(), 0, GLAnnotation.pivotbottom);
						GLOverlayManager.addAnnotation(item.mAnnot);
					}
					clickListener.onClick(group.getType(), item);
					return true;
				}
			}
		}
		return false;
	}
}
