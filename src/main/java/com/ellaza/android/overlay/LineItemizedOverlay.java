/*
 * Holds a list of markers like the POI overlay, but a tap moves the listener's route position
 * instead of its list position. The constructor sets up two stroke paints: a rounded, embossed,
 * partly transparent line paint 7 pixels wide and a dashed paint of the same width. Markers are
 * added or cleared through addOverlay and clean, and each change is followed by populate. draw
 * passes both the shadow and non-shadow passes to the base class.
 */
package com.ellaza.android.overlay;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;

import java.util.ArrayList;

public class LineItemizedOverlay extends ItemizedOverlay<MMarker>{
	private ArrayList<MMarker> markers=new ArrayList<MMarker>();
	private Paint linePaint;
	private Paint dashPaint;
	private MaskFilter maskFilter;
	private MOverlayInterface listener;
	public LineItemizedOverlay(Drawable defaultMarker,MOverlayInterface listener){ 
		super(defaultMarker); 
		this.listener=listener;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    linePaint.setAntiAlias(true);
	    linePaint.setDither(true);
	    // setARGB takes alpha first, so an alpha of 95 out of 255 leaves the line partly
	    // transparent.
	    linePaint.setARGB(95, 36, 32, 253);
	    linePaint.setStyle(Paint.Style.STROKE);  
	    linePaint.setStrokeJoin(Paint.Join.ROUND);
	    linePaint.setStrokeCap(Paint.Cap.ROUND);
	    linePaint.setStrokeWidth(7);
	    
	    // The float array gives the light direction. The remaining arguments are ambient light
	    // 0.4, specular 6 and a blur radius of 3.5.
	    maskFilter=new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);   
	    
	    linePaint.setMaskFilter(maskFilter);
	    
	    dashPaint= new Paint(Paint.ANTI_ALIAS_FLAG);  
	    linePaint.setAntiAlias(true);
	    linePaint.setDither(true);
	    
	    dashPaint.setStyle(Paint.Style.STROKE);   
	    dashPaint.setARGB(100, 10, 10, 10);
	    dashPaint.setStrokeWidth(7); 
	    // With an interval array of {5, 2}, the line is drawn as 5-pixel dashes separated by
	    // 2-pixel gaps, starting at phase 0.
	    dashPaint.setPathEffect(new DashPathEffect(new float[] {5, 2}, 0));  
	    
	    populate();

	}
	@Override
	protected MMarker createItem(int i) {		
		return markers.get(i);
	}
	@Override
	public int size() {
		return markers.size();
	}

	public void addOverlay(MMarker overlay) {
		markers.add(overlay);
		populate();
	}
	public void clean(){
		markers.clear();
		this.setLastFocusedIndex(-1);
		populate();
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		// Unlike the POI overlay, the shadow pass also reaches the base class here.
		super.draw(canvas, mapView, shadow);
	}
	@Override   
	protected boolean onTap(int index) { 
		MMarker poi= markers.get(index);
		GeoPoint hitpoint=new GeoPoint(poi.mPoi.getLat()*10,poi.mPoi.getLon()*10);
		// Tells the listener the marker's own mIndex, not the tap index, so the route position
		// follows the marker and not its place in this list.
		listener.setRoutePosition(poi.mIndex);
		listener.animateTo(hitpoint);
		return true;   
	}	
	
}
