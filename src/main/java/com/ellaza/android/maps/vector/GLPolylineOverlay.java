/*
 * Builds a native polyline from GeoPoints, using the same longitude, latitude packing and
 * divide-by-10 as GLArrowOverlay. Width, color and stroke style are then derived from Android
 * Paint objects.
 */
package com.ellaza.android.maps.vector;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.util.Configs;

import java.util.Vector;

public class GLPolylineOverlay extends GLOverlay {
	
    /**
     * Always builds a curved line (straight flag false). With one paint, a DashPathEffect selects
     * StrokeStyle_10 and anything else selects solid. With a second paint and a path effect on the
     * first, the second paint's color and width replace the first's and the route style is used.
     * Otherwise the second paint's color becomes the outline color with a solid style. isArc is
     * checked last, so it overrides all of these, but it applies only when paints is non-null.
     */
    public GLPolylineOverlay(Vector<GeoPoint> list, Paint[] paints, boolean isArc){
    	this(list, false);
    	if (paints != null) {
			setWidth(paints[0].getStrokeWidth()*Configs.DPI_SCALE);
			setColor(paints[0].getColor());
			
			if (paints.length >= 2 && paints[1] != null) {
				if (paints[0].getPathEffect() != null) {
					setColor(paints[1].getColor());
					setWidth(paints[1].getStrokeWidth()*Configs.DPI_SCALE);
					setStrokeStyle(GLStrokeStyle.StrokeStyle_route);
				} else {
					setOutlineColor(paints[1].getColor());
					setStrokeStyle(GLStrokeStyle.StrokeStyle_solid);
				}
			}else{
				PathEffect pathEffect = paints[0].getPathEffect();
				if (pathEffect != null && pathEffect instanceof DashPathEffect) {
					setStrokeStyle(GLStrokeStyle.StrokeStyle_10);
				}else{
					setStrokeStyle(GLStrokeStyle.StrokeStyle_solid);
				}
			}
			
			if (isArc) {
				setStrokeStyle(GLStrokeStyle.StrokeStyle_10);
			}
			
		}
    }
	
	/**
	 * Unlike GLArrowOverlay, the list must be non-null here, because size() is called without a
	 * check.
	 */
	public GLPolylineOverlay(Vector<GeoPoint> list, boolean isStraightLine){
		int count = list.size();
		int[] arr = new int[count<<1];
		for (int i = 0; i < count; i++) {
			arr[i<<1] = (int)(list.get(i).getLongitudeE6()/10);
			arr[(i<<1)+1] = (int)(list.get(i).getLatitudeE6()/10);
		}
		handleObject = GLOverlayJNI.newGLPolylineOverlay(arr,isStraightLine);
	}
	
	public void setStrokeStyle(int style){
		GLOverlayJNI.setStrokeStyleGLPolylineOverlay(handleObject, style);
	}

	public void setOutlineColor(int argb8888){
		GLOverlayJNI.setOutlineColorGLPolylineOverlay(handleObject, argb8888);
	}
	
	public void setWidth(float width){
		GLOverlayJNI.setWidthGLPolylineOverlay(handleObject, width);
	}

}
