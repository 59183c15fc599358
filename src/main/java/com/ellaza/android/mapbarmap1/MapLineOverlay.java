/*
 * Draws a route from a RouteObject as GL polylines: one embossed solid line for the whole path
 * plus one line per segment, with walking segments dashed. setRouteObj builds the new items and
 * swaps them into GLOverlayManager in place of the previous ones. It then calls populate, so the
 * itemized overlay's count and items come from mPolylines. clean removes the lines unless
 * MapViewActivity.drawLine is set.
 */
package com.ellaza.android.mapbarmap1;

import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedPolylineOverlay;
import com.ellaza.android.maps.PolylineItem;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.search.route.RouteObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MapLineOverlay extends ItemizedPolylineOverlay<PolylineItem> {
	private ArrayList<PolylineItem> mPolylines = new ArrayList<PolylineItem>();
	private Paint mPaint;
	private MaskFilter mEmboss;
	private Paint mWalkPaint;
	
	public MapLineOverlay(Drawable defaultMarker, LineViewController mapViewActivity) {
		addStatesFromMap(true);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		// Semi-transparent blue stroke (alpha 150 of 255) with rounded joins and caps.
		mPaint.setARGB(150, 36, 32, 253);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);
		
		// Light from direction (1, 1, 1), ambient 0.4, specular 6 and blur radius 3.5 give the
		// line a raised look.
		mEmboss = new EmbossMaskFilter(
			                new float[] { 1, 1, 1 },0.4f, 6, 3.5f);
		mPaint.setMaskFilter(mEmboss);
		
		//步行路线
		mWalkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWalkPaint.setAntiAlias(true);
		mWalkPaint.setDither(true);
		mWalkPaint.setStyle(Paint.Style.STROKE);
		mWalkPaint.setARGB(150, 10, 10, 10);
		mWalkPaint.setStrokeWidth(4);
		// Dashes of 5 pixels on and 2 off.
		PathEffect effects = new DashPathEffect(new float[]{5,2},0);
		mWalkPaint.setPathEffect(effects);

		populate();
		
	}
	
	public void setRouteObj(RouteObject obj) {
		ArrayList<PolylineItem> lines = new ArrayList<PolylineItem>();
		ArrayList<Point> linePath = obj.getLinePath();
		if (linePath != null && linePath.size() > 0) {
			int size = linePath.size();
			Vector<GeoPoint> vPts = new Vector<GeoPoint>();
			for (int i = 0; i < size; i++) {
				// Point y becomes latitude and x becomes longitude, each scaled by ten into
				// GeoPoint units; e.g. y 3990000 becomes 39900000.
				GeoPoint gp = new GeoPoint(linePath.get(i).y * 10, linePath.get(i).x * 10);
				vPts.add(gp);
			}
			// Each PolylineItem gets a two-slot paint array whose second slot is left null.
			lines.add(new PolylineItem(vPts, new Paint[] {mPaint, null}));
		}
		List<RouteObject.SegInfo> listSeg = obj.getSegInfos();
		if (listSeg != null && listSeg.size() > 0) {
			for (int i =0; i < listSeg.size(); i++) {
				RouteObject.SegInfo si = listSeg.get(i);
				ArrayList<Point> path = si.getPath();
				if (path != null && path.size() > 0) {
					Vector<GeoPoint> vPts = new Vector<GeoPoint>();
					for (int j = 0; j < path.size(); j++) {
						GeoPoint gp = new GeoPoint(path.get(j).y * 10, path.get(j).x * 10);
						vPts.add(gp);
					}
					Paint paint;
					// action 1 is a walking segment, drawn dashed
					if (si.getAction() == 1){
						paint = mWalkPaint;
					} else {
						paint = mPaint;
					}
					lines.add(new PolylineItem(vPts, new Paint[] {paint, null}));
				}
			}
		}
		if (mPolylines != null) {
			// Old GL overlays are removed before the list is replaced, so repeated calls do not
			// leave earlier routes on the map.
			for (int i=0; i<mPolylines.size(); i++)
				GLOverlayManager.removeOverlay(mPolylines.get(i).getOverlay());
			mPolylines.clear();
			mPolylines.addAll(lines);
			for (int i=0; i<mPolylines.size(); i++)
				GLOverlayManager.addOverlay(mPolylines.get(i).getOverlay());
		}
		populate();
	}

	public void clean() {
		// While MapViewActivity.drawLine is true the current lines stay on the map and nothing
		// changes.
		if (!MapViewActivity.drawLine) {
			for (int i=0; i<mPolylines.size(); i++)
				GLOverlayManager.removeOverlay(mPolylines.get(i).getOverlay());
			mPolylines.clear();
			populate();
		}
	}
	
	@Override
	protected PolylineItem createItem(int i) {
		return mPolylines.get(i);
	}
	
	@Override
	public PolylineItem getItem(int id) {
		return mPolylines.get(id);
	}

	@Override
	public int size() {
		return mPolylines.size();
	}
	
	public void addOverlay(MMarker overlay) {

	}

	public void setFocus(MMarker overlay) {

	}
}
