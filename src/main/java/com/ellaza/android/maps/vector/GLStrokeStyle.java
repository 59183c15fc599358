/*
 * Integer stroke-style codes, 0 to 7, passed to setStrokeStyleGLPolylineOverlay; GLPolylineOverlay
 * uses solid, 10 and route.
 */
package com.ellaza.android.maps.vector;

public class GLStrokeStyle {
	public final static int StrokeStyle_solid 				= 0;
	public final static int StrokeStyle_solidWithButt 		= 1;
	public final static int StrokeStyle_solidWithSmallButt 	= 2;
	public final static int StrokeStyle_10 					= 3;
	public final static int StrokeStyle_63 					= 4;
	public final static int StrokeStyle_railway 			= 5;
	public final static int StrokeStyle_route 				= 6;
	public final static int StrokeStyle_unknown 			= 7;
}
