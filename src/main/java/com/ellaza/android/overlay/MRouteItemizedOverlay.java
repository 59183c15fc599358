/*
 * Holds a route line and a route arrow, kept both in static fields tied to the last constructed
 * instance and in the list that size, createItem and getItem read. While GLMapRenderer.glmap is 0,
 * each setter only swaps the item in the list and sets a pending flag, which refreshRouteLine
 * later replays through that instance. Otherwise the setter removes the previous GL overlay,
 * colours the new one, adds it to GLOverlayManager and sends it to the back. clean removes every
 * listed overlay from GLOverlayManager and empties the list.
 */
package com.ellaza.android.overlay;

import android.graphics.Paint;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.ItemizedPolylineOverlay;
import com.ellaza.android.maps.PolylineItem;
import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.maps.vector.GLPolylineOverlay;

import java.util.ArrayList;

public class MRouteItemizedOverlay extends ItemizedPolylineOverlay<PolylineItem> {
	private static MRouteItemizedOverlay mCurOverlay;
 	private static PolylineItem mRouteLine;
    private static PolylineItem mRouteArraw;
    private static boolean bArrawMustRefresh = false;
    private static boolean bLineMustRefresh = false;
    private ArrayList<PolylineItem> mOverlays = new ArrayList<PolylineItem>();
    
 	public MRouteItemizedOverlay(){
 		super();
 		mCurOverlay = this;
 		addStatesFromMap(true);
 	}
 	
 	public static void refreshRouteLine(){
 		if(bLineMustRefresh){
 			// Replays the line before the arrow. setRouteArraw then sends the line to the back
 			// again, leaving it under the arrow.
 			mCurOverlay.setRouteLine(mRouteLine);
 			bLineMustRefresh = false;
 		}
 		if(bArrawMustRefresh){
 			mCurOverlay.setRouteArraw(mRouteArraw);
 			bArrawMustRefresh = false;
 		}
 	}
 	
 	public static void cleanRouteLine(){
 		// Clears only the static fields and flags. The instance list and the GL overlays are left
 		// for clean.
 		mRouteLine = null;
 		mRouteArraw = null;
 		bArrawMustRefresh = false;
 		bLineMustRefresh = false;
 	}

	@Override
	protected PolylineItem createItem(int i) {
		return mOverlays.get(i);
	}
	
	@Override
	public int size() {
		return mOverlays.size();
	}

	public void setRouteLine(PolylineItem routeline) {
		if(GLMapRenderer.glmap == 0){//未加载完成,但是需要在底图上制定一个先期绘制，当GL环境建立好以后需要重新制定规则
			if(null!=mRouteLine){
				mOverlays.remove(mRouteLine);
			}
			mRouteLine = routeline;
			mOverlays.add(mRouteLine);
			populate();
			bLineMustRefresh = true;
		} else {
			bLineMustRefresh = false;
			// When the stored item is replayed, it is removed from the list and from the manager
			// and then added back, so only one copy of it is kept.
			if(mRouteLine!=null){
				mOverlays.remove(mRouteLine);
			}
			if(mRouteLine != null){
				GLOverlayManager.removeOverlay(mRouteLine.getOverlay());
			}
			GLPolylineOverlay polylineOverlay = (GLPolylineOverlay)routeline.getOverlay();
			polylineOverlay.setColor(0xff45236d);
			Paint[] p = routeline.getPaint();
			
			if(p != null){
				float width = 0;
				// Takes the width from the second paint if one is present, otherwise from the
				// first. For example, a width of 5 with DPI_SCALE 1.5 gives 7.5, and the overlay
				// is set to 15. A non-null array must have at least one element.
				if (p.length >= 2 && p[1] != null){
					width = p[1].getStrokeWidth();
				} else {
					width = p[0].getStrokeWidth();
				}
				
				width = width * Configs.DPI_SCALE;
				polylineOverlay.setWidth(width * 2);
			}
			
			GLOverlayManager.addOverlay(routeline.getOverlay());
			// Sending the line to the back places it beneath the GL overlays added before it.
			GLOverlayManager.sendOverlayToBack(routeline.getOverlay());
			mRouteLine = routeline;
			mOverlays.add(mRouteLine);
			populate();
		}
	}

	public void setRouteArraw(PolylineItem routearraw) {
		if(GLMapRenderer.glmap == 0){//未加载完成，但是需要在底图生成一个箭头轮廓。当GL环境建立以后需要重新处理
			if(null!=mRouteArraw){
				mOverlays.remove(mRouteArraw);
			}
			mRouteArraw = routearraw;
			mOverlays.add(mRouteArraw);
			populate();
			bArrawMustRefresh = true;
		} else {
			bArrawMustRefresh = false;
			if(mRouteArraw!=null){
				mOverlays.remove(mRouteArraw);
			}
			if(mRouteArraw != null){
				GLOverlayManager.removeOverlay(mRouteArraw.getOverlay());
			}
			routearraw.getOverlay().setColor(0xff1091d5);
			GLOverlayManager.addOverlay(routearraw.getOverlay());
			// The arrow goes to the back first, then the line is sent behind it, so the line ends
			// lowest with the arrow directly above it.
			GLOverlayManager.sendOverlayToBack(routearraw.getOverlay());
			if(mRouteLine != null){
				GLOverlayManager.sendOverlayToBack(mRouteLine.getOverlay());
			}
			mRouteArraw = routearraw;
			mOverlays.add(mRouteArraw);
			populate();
		}
	}
		
	public void addOverlay(PolylineItem overlay) {
		
	}
	
	@Override
	 public PolylineItem getItem(int position) {
		return mOverlays.get(position);
	 }

	public void clean() {
		// Removes the GL overlay of each listed item. The static line and arrow stay set until
		// cleanRouteLine runs.
		for(int i=0;i<mOverlays.size();i++){
			GLOverlayManager.removeOverlay(mOverlays.get(i).getOverlay());
		}
		mOverlays.clear();
		populate();
	}
}
