/*
 * Builds a native arrow overlay from a list of GeoPoints, packed into one int array as longitude,
 * latitude pairs. Each E6 value is divided by 10, so a longitude of 116397000 becomes 11639700.
 * With a null list no native object is created and the handle stays 0, and setWidth then does
 * nothing.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Paint;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.util.Configs;

import java.util.Vector;

public class GLArrowOverlay extends GLOverlay {

    private Vector<GeoPoint> points;
    
    /**
     * Widths are scaled by Configs.DPI_SCALE. The color comes only from the first paint. A
     * non-null second paint replaces the width, so with widths 4 and 6 and a scale of 2 the final
     * width is 12.
     */
    public GLArrowOverlay(Vector<GeoPoint> list, Paint[] paints) {
		this(list);
		if (paints != null && points != null) {
			setWidth(paints[0].getStrokeWidth() * Configs.DPI_SCALE);
			setColor(paints[0].getColor());
			if (paints.length >= 2 && paints[1] != null) {
				setWidth(paints[1].getStrokeWidth() * Configs.DPI_SCALE);
			}
		}
	}
	
	public GLArrowOverlay(Vector<GeoPoint> list) {
    	points = list;
    	if (points != null) {
    		int count = list.size();
        	// count<<1 gives two slots per point: index 2i holds the longitude and 2i+1 the
        	// latitude.
        	int[] arr = new int[count<<1];
    		for (int i=0; i<count; i++) {
    			arr[i<<1] = (int)(points.get(i).getLongitudeE6()/10);
    			arr[(i<<1)+1] = (int)(points.get(i).getLatitudeE6()/10);
    		}
    		handleObject = GLOverlayJNI.newGLArrowOverlay(arr);
		}
    }
    
    public void setWidth(float width) {
    	if (points != null) {
    		GLOverlayJNI.setWidthGLArrowOverlay(handleObject, width);
		}
    }

}
