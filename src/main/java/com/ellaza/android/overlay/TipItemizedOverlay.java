/*
 * Shows a single location tip bubble on the map and turns touches on it into listener callbacks.
 * addOverlay wraps the title into lines, shortens the snippet, sizes the shared bubble drawable
 * and the side pointers, then stores a copy of the marker. draw paints the first marker's bubble,
 * the optional pointers with phone and directions icons, and the text. On ACTION_DOWN,
 * onTouchEvent records whether the phone area, the route area or the bubble was hit; on ACTION_UP
 * it fires the matching callback unless the gesture scrolled, then clears those flags. In
 * map-point mode, onTap instead returns the tapped GeoPoint or asks the listener to name the
 * point.
 */
package com.ellaza.android.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.Projection;

import java.util.ArrayList;

public class TipItemizedOverlay extends ItemizedOverlay<MMarker> {
	private ArrayList<MMarker> markers = new ArrayList<MMarker>();
	private Drawable markerDrawable = null;
	private Paint fillPaint;
	private Paint textPaint;
	private boolean getMapPointMode = false;
	private boolean bubbleTouched = false;
	private ArrayList<String> titleLines = new ArrayList<String>();
	private int viewWidth;
	private int viewHeight;
	private Drawable leftPointer;
	private Rect phoneRect;
	private Drawable phoneIcon;
	private Drawable rightPointer;
	private Rect routeRect;
	private Drawable directionsIcon;
	private boolean detailTip = false;
	private boolean availPhone = false;
	private MOverlayInterface overlayListener;
	private GestureDetector gestureDetector;
	private boolean phoneTapped = false;
	private boolean routeTapped = false;
	private boolean scrolled = false;
	private boolean touchHit = false;
	private String packageName;

	/**
	 * A marker whose mFlag equals this value still shows a bubble, but tapping the bubble does not
	 * call showDetail.
	 */
	public static final int UNAVAIL_TIP_FALG = 1000;
	/**
	 * The index is read as bits: 4 means focused, 2 selected and 1 pressed. Index 0 is the idle
	 * state and index 1 is pressed only, which are the two states draw and the phone icon use.
	 */
	private static final int[][] stateSets = new int[][]{
		{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed},
		{-android.R.attr.state_focused, -android.R.attr.state_selected,  android.R.attr.state_pressed},
		{-android.R.attr.state_focused,  android.R.attr.state_selected, -android.R.attr.state_pressed},
		{-android.R.attr.state_focused , android.R.attr.state_selected, android.R.attr.state_pressed},
		
		{android.R.attr.state_focused,-android.R.attr.state_selected,  -android.R.attr.state_pressed},
		{android.R.attr.state_focused, -android.R.attr.state_selected , android.R.attr.state_pressed},
		{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed},
		{android.R.attr.state_focused, android.R.attr.state_selected, android.R.attr.state_pressed}};

	/** 气泡内文字的最大宽度及标题、摘要字号，按屏幕尺寸设置  */
	private static int maxTextWidth = 300;
	/**
	 * These fields are static, so every instance shares the sizes set by the most recently
	 * constructed overlay.
	 */
	private static int titleTextSize = 24;
	private static int snippetTextSize = 20;
	private Rect bubbleRect;
	
	/**
	 * Picks text sizes from the larger view side; for example, 800x480 gives a side of 800, which
	 * is at least 700, so the limits are 270/24/20. Each drawable is looked up by name, and a
	 * missing one throws IllegalArgumentException. The first populate() runs while the marker list
	 * is still empty.
	 */
	public TipItemizedOverlay(Context context, Drawable marker,MOverlayInterface overlayListener,int width,int height) {
		super(marker);
		this.markerDrawable = marker;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		this.overlayListener = overlayListener;
		this.viewWidth = width;
		this.viewHeight = height;
		packageName = context.getPackageName();
		try{
			int vmax = Math.max(viewWidth, viewHeight);
			if(vmax >= 700){
				maxTextWidth = 270;
				titleTextSize = 24;
				snippetTextSize = 20;
			}else if(vmax >= 400){
				maxTextWidth = 190;
				titleTextSize = 16;
				snippetTextSize = 14;
			}else{
				maxTextWidth = 140;
				titleTextSize = 14;
				snippetTextSize = 12;
			}
		}catch(Exception ex){
		}
		
		populate();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
			
			@Override
			public void onLongPress(MotionEvent e) {
				// Long press asks for geocoding at the screen pixel only when the press missed the
				// bubble and buttons and map-point mode is off. touchHit is set in onTouchEvent
				// before the detector sees the event.
				if(!touchHit){
					if(!getMapPointMode){
						int x = (int) e.getX();
						int y = (int) e.getY();
						overlayListener.getGeoCoding(x, y);
					}
				}
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Marks the gesture as a drag so that ACTION_UP does not fire any tap callbacks;
				// the flag is cleared at the end of ACTION_UP.
				scrolled = true;
				return true;
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A single tap that did not land on the bubble hides the location tip.
				if(!bubbleTouched){
					overlayListener.hideLocationTip();
				}
				return super.onSingleTapUp(e);
			}
			
		});
		
		int id = getResourceId(context, ":drawable/tip_pointer_left");
		if(id != 0){
			leftPointer = context.getResources().getDrawable(id);
		}else{
			throw new IllegalArgumentException("Not Find Resources \"drawable/tip_pointer_left\".");
		}
		
		id = getResourceId(context, ":drawable/phone_selector");
		if(id != 0){
			phoneIcon = context.getResources().getDrawable(id);
		}else{
			throw new IllegalArgumentException("Not Find Resources \"drawable/phone_selector\".");
		}
		// The bounds are centred on the origin, so drawAt with a centre point places the icon in
		// the middle of its tap area.
		int hwidth = phoneIcon.getIntrinsicWidth()/2;
		int hheight = phoneIcon.getIntrinsicHeight()/2;
		phoneIcon.setBounds(-hwidth, -hheight, hwidth, hheight);
		
		
		id = getResourceId(context, ":drawable/tip_pointer_right");
		if(id != 0){
			rightPointer = context.getResources().getDrawable(id);
		}else{
			throw new IllegalArgumentException("Not Find Resources \"drawable/tip_pointer_right\".");
		}
		
		id = getResourceId(context, ":drawable/bubble_directions");
		if(id != 0){
			directionsIcon = context.getResources().getDrawable(id);
		}else{
			throw new IllegalArgumentException("Not Find Resources \"drawable/bubble_directions\".");
		}
		hwidth = directionsIcon.getIntrinsicWidth()/2;
		hheight = directionsIcon.getIntrinsicHeight()/2;
		directionsIcon.setBounds(-hwidth, -hheight, hwidth, hheight);
		
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		// Highlight colour painted behind the phone or route area while it is held down.
		fillPaint.setColor(Color.parseColor("#FEE68D"));
	}
	
	private int getResourceId(Context context,String resName){
		// Builds a name of the form "package:drawable/x"; getIdentifier returns 0 when no such
		// resource exists.
		String name = packageName + resName; 
		int id = context.getResources().getIdentifier(name, null, null);
		return id;
	}
	
	public void setGetMapPoint(boolean modle){
		this.getMapPointMode = modle;
	}
	
	@Override
	protected MMarker createItem(int i) {
		return markers.get(i);
	}
	@Override
	public int size() {
		return markers.size();
	}
	
	/**
	 * Title wrapping: the line is shortened one character at a time until the prefix fits
	 * maxTextWidth, the prefix is stored, and the loop repeats on the remainder until the
	 * remainder fits. Lines are appended to titleLines, which only clean() empties.
	 */
	public void addOverlay(MMarker overlay){
		if(overlay != null){
			this.bubbleTouched = false;
			this.detailTip = overlay.mIsDetailTip;
			this.availPhone = overlay.mIsAvailPhone;
			String title = overlay.getTitle();
			textPaint.setTextSize(titleTextSize);
			int length = title.length();
			float fontWidth = textPaint.measureText(title, 0, length);
			// Heights are negative because the bubble grows upward from the marker point. For
			// example, with title size 16, two lines and snippet size 14, the height is
			// -32-16-16-14 = -78.
			int fontHeight = -2*titleTextSize;;
			float maxTxtW = 0;
			if(fontWidth > maxTextWidth){
				// 标题过长时按最大宽度逐行折断
				while(fontWidth > maxTextWidth){
					length --;
					String line = title.substring(0, length);
					fontWidth = textPaint.measureText(line, 0, line.length());
					if(fontWidth <= maxTextWidth){
						maxTxtW = Math.max(maxTxtW, fontWidth);
						titleLines.add(line);
						fontHeight += -1*titleTextSize;
						title = title.substring(length);
						length = title.length();
						fontWidth = textPaint.measureText(title, 0, length);
						if(fontWidth <= maxTextWidth){
							maxTxtW = Math.max(maxTxtW, fontWidth);
							titleLines.add(title);
							fontHeight += -1*titleTextSize;
							break;
						}
					}
				}
			}else{
				maxTxtW = fontWidth;
				titleLines.add(title);
				fontHeight += -1*titleTextSize;
			}
			String rawSnippet = overlay.getSnippet();
			String snippet = rawSnippet;
			float snippetWidth = 0;
			if(rawSnippet != null){
				textPaint.setTextSize(snippetTextSize);
				snippet = rawSnippet.trim();
				length = snippet.length();
				snippetWidth = textPaint.measureText(snippet, 0, length);
				// Drops one character at a time and appends "..." until the snippet fits.
				while(snippetWidth > maxTextWidth){
					length --;
					snippet = rawSnippet.substring(0, length) + "...";
					snippetWidth = textPaint.measureText(snippet, 0, snippet.length());
				}
			}
			if(snippet != null && snippet.length() > 0){
				fontHeight += -1*snippetTextSize;
			}
			// Keeps the bubble at least two snippet lines plus the directions icon tall; with size
			// 14 and a 30 px icon, that is 58, so the -78 above stays unchanged.
			if(Math.abs(fontHeight) < (snippetTextSize*2 + directionsIcon.getIntrinsicHeight())){
				fontHeight = -1*(snippetTextSize*2 + directionsIcon.getIntrinsicHeight());
			}
			int bubblewidth =0;
			if(maxTxtW > snippetWidth){
				// Adds 12 px of padding to the widest text, with a floor of 50 px.
				bubblewidth = (int) maxTxtW + 12;
			}else{
				bubblewidth = (int) snippetWidth + 12;
			}
			if(bubblewidth < 50){
				bubblewidth = 50;
			}
			// These thresholds (750/450) differ from the constructor's (700/400); they only shift
			// the bubble and widen the pointers.
			if(viewWidth >= 750 || viewHeight >= 750){
				bubbleRect = new Rect(-bubblewidth/2 + -14 + overlay.offsetX, fontHeight + overlay.offsetY - 8,
						bubblewidth/2 + 2 + overlay.offsetX, overlay.offsetY - 8);
				if(detailTip){
					// The pointers are as tall as the bubble (-fontHeight) and their width is the
					// intrinsic width plus a margin that depends on screen size.
					leftPointer.setBounds(0,0 , leftPointer.getIntrinsicWidth() + 25,-fontHeight);
					rightPointer.setBounds(0, 0, rightPointer.getIntrinsicWidth() + 25,-fontHeight);
				}
			}else if(viewWidth >= 450 || viewHeight >= 450){
				bubbleRect = new Rect(-bubblewidth/2 - 4 + overlay.offsetX, fontHeight + overlay.offsetY,
						bubblewidth/2 - 2 + overlay.offsetX, overlay.offsetY);
				if(detailTip){
					leftPointer.setBounds(0,0 , leftPointer.getIntrinsicWidth() + 9,-fontHeight);
					rightPointer.setBounds(0, 0, rightPointer.getIntrinsicWidth() + 9,-fontHeight);
				}
			}else{
				bubbleRect = new Rect(-bubblewidth/2 - 4 + overlay.offsetX, fontHeight + overlay.offsetY + 8,
						bubblewidth/2 - 2 + overlay.offsetX, overlay.offsetY + 8);
				if(detailTip){
					leftPointer.setBounds(0,0 , leftPointer.getIntrinsicWidth() + 3,-fontHeight);
					rightPointer.setBounds(0, 0, rightPointer.getIntrinsicWidth() + 3,-fontHeight);
				}
			}
			// Every marker shares markerDrawable, so these bounds apply to all of them.
			markerDrawable.setBounds(bubbleRect);
			// The stored copy keeps the shortened snippet, not the raw one.
			MMarker marker = new MMarker(overlay.mPoi,overlay.getTitle(),snippet);
			marker.mIndex = overlay.mIndex;
			marker.mFlag = overlay.mFlag;
			marker.setMarker(markerDrawable);
			this.markers.add(marker);
			populate();
		}
	}
	
	/**
	 * Also clears the wrapped title lines and the focus so that the next addOverlay starts fresh.
	 */
	public void clean(){
		markers.clear();
		titleLines.clear();
		setLastFocusedIndex(-1);
		populate();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The return after the first successful pass means only one bubble is painted; an
		// exception skips to the next marker.
		if(size() == 0){
			return;
		}
		Projection projection = mapView.getProjection();
		for(MMarker overlay : markers){
			try {
				String snippet = overlay.getSnippet();
				Point point = projection.toPixels(overlay.getPoint(), null);
				Rect curRect = overlay.getMarker(0).getBounds();
				// Marker state 1 (pressed) is drawn while the bubble is touched, and state 0
				// otherwise.
				int status = bubbleTouched?1:0;
				drawAt(canvas, overlay.getMarker(status), point.x, point.y, false);
				if(detailTip){
					leftPointer.setState(stateSets[status]);
					rightPointer.setState(stateSets[status]);
					Rect rect = leftPointer.getBounds();
					// The left pointer ends 5 px inside the bubble's left edge. For example, with
					// the point at x 200, bubble left -50 and pointer width 40: x0 = 115 and x1 =
					// 155, so the phone area runs from 120 to 150.
					int x0 = point.x + curRect.left - (rect.right - rect.left) + 5;
					int y0 = point.y + curRect.top;
					int x1 = point.x + curRect.left + 5;
					int y1 = y0 + rect.bottom - rect.top;
					// phoneRect and routeRect are stored in screen pixels so that onTouchEvent can
					// hit-test them against raw event coordinates.
					phoneRect = new Rect(x0 + 5, y0 + 5, x1 - 5, y1 - 20);
					int cx = (phoneRect.left + phoneRect.right)/2;
					int cy = (phoneRect.top + phoneRect.bottom)/2;
					drawAt(canvas, leftPointer, x0, y0, false);
					rect = rightPointer.getBounds();
					x0 = point.x + curRect.right - 5;
					x1 = x0 + rect.right - rect.left;
					y0 = point.y + curRect.top;
					y1 = y0 + rect.bottom - rect.top;
					routeRect = new Rect(x0+3, y0 + 5, x1 - 3, y1 - 20);
					int cx1 = (routeRect.left + routeRect.right)/2;
					int cy1 = (routeRect.top + routeRect.bottom)/2;
					drawAt(canvas, rightPointer, x0, y0, false);
					if(availPhone && phoneTapped){
						canvas.drawRect(phoneRect, fillPaint);
					}
					if(routeTapped){
						canvas.drawRect(routeRect, fillPaint);
					}
					if(!availPhone){
						// Without a phone number the icon is drawn in its pressed state.
						phoneIcon.setState(stateSets[1]);
					}else{
						phoneIcon.setState(stateSets[0]);
					}
					drawAt(canvas, phoneIcon, cx, cy, false);
					drawAt(canvas, directionsIcon, cx1, cy1, false);
				}
				if(viewWidth >= 750 || viewHeight >= 750){
					// Moves the pen to the bubble's top-left corner plus padding; each line below
					// then advances y by one text size to reach its baseline.
					point.x += curRect.left + 10;
					point.y += curRect.top + 8;
				}else if(viewWidth >= 450 || viewHeight >= 450){
					point.x += curRect.left + 6;
					point.y += curRect.top + 5;
				}else{
					point.x += curRect.left + 5;
					point.y += curRect.top + 3;
				}
				textPaint.setTextSize(titleTextSize);
				textPaint.setColor(Color.BLACK);
				int totalTitleLine = titleLines.size();
				for(int i = 0;i < totalTitleLine;i ++){
					point.y += titleTextSize;
					drawLabel(canvas, titleLines.get(i), point.x, point.y, textPaint);
				}
				if(snippet != null && !"".equals(snippet)){
					// The snippet baseline advances by the title size, not the snippet size.
					point.y += titleTextSize;
					textPaint.setTextSize(snippetTextSize);
					textPaint.setColor(Color.GRAY);
					drawLabel(canvas, snippet, point.x, point.y, textPaint);
				}
				return;
			}catch(Exception ex){
				/*此处可能会出现异常*/
			}
		}
	}
	
	private static void drawLabel(Canvas canvas,String text,float x,float y,Paint paint){
			canvas.drawText(text, x, y, paint);
	}
	
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean tapped = false;
		// In map-point mode every tap is consumed: an empty overlay or a tap off the bubble
		// returns the tapped point, and a tap on the bubble asks for that point's name.
		if(getMapPointMode){
			if(size() == 0){
				overlayListener.returnCurPoint(p);
				tapped = true;
			}else{
				Projection projection = mapView.getProjection();
				Point pt = projection.toPixels(p, null);
				int x = pt.x;
				int y = pt.y;
				if(hitsBubble(x, y,mapView)){
					try{
						MMarker overlay = markers.get(0);
						overlayListener.getPointName(x, y, overlay);
					}catch(Exception ex){
					}
				}else{
					overlayListener.returnCurPoint(p);
				}
				tapped = true;
			}
		}else{
			// When the touch hit the bubble or a button, the tap is consumed here so the base
			// class does not also handle it.
			if(touchHit){
				tapped = true;
			}else{
				return super.onTap(p, mapView);
			}
		}
		return tapped;
	}
	
	
	private boolean hitsBubble(int x, int y,MapView mapView) {
		boolean hit = false;
		if(size() == 0){
			return hit;
		}
		try{
			MMarker overlay = markers.get(0);
			// Rebuilds the anchor from the first marker's mPoi, scaling lat and lon by 10, and
			// projects it to pixels.
			GeoPoint p = new GeoPoint(overlay.mPoi.getLat()*10,overlay.mPoi.getLon()*10);
			Projection projection = mapView.getProjection();
			Point pt = projection.toPixels(p, null);
			if(bubbleRect != null){
				int left = pt.x + bubbleRect.left;
				int top = pt.y + bubbleRect.top;
				// The hit box is the bubble rectangle placed at the anchor, trimmed by 2 px on the
				// right and 15 px at the bottom.
				Rect bubRect = new Rect(left,top,left + bubbleRect.right - bubbleRect.left - 2,
										top + bubbleRect.bottom - bubbleRect.top - 15);
				if(bubRect.contains(x, y)){
					hit = true;
				}
			}
		}catch(Exception ex){
			
		}
		return hit;
	}
	
	/**
	 * Returns the first marker, or null when the overlay is empty.
	 */
	public MMarker getCurrentMarker(){
		MMarker marker = null;
		if(size() > 0){
			try{
				marker = markers.get(0);
			}catch(Exception ex){
				
			}
		}
		return marker;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// In map-point mode only ACTION_DOWN is handled: it records whether the bubble was hit,
		// and onTap reads nothing from that flag.
		if(getMapPointMode){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(size() == 0){
					bubbleTouched = false;
				}else{
					int x = (int) event.getX();
					int y = (int) event.getY();
					bubbleTouched = hitsBubble(x, y, mapView);
				}
			}
		}else{
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				touchHit = false;
				if(size() == 0){
					bubbleTouched = false;
				}else{
					int x = (int) event.getX();
					int y = (int) event.getY();
					if(detailTip){
						// Strict inequalities leave the edges outside the areas, and the phone
						// area is checked before the route area. The bubble is only tested when
						// neither area was hit.
						if(phoneRect != null && (x < phoneRect.right) && (x > phoneRect.left) &&
								(y < phoneRect.bottom) && (y > phoneRect.top)){
							phoneTapped = true;
						}else if(routeRect != null && (x < routeRect.right) && (x > routeRect.left) &&
								(y < routeRect.bottom) && (y > routeRect.top)){
							routeTapped = true;
						}
						if(!phoneTapped && !routeTapped){
							bubbleTouched = hitsBubble(x, y, mapView);
						}
					}else{
						bubbleTouched = hitsBubble(x, y, mapView);
					}
					if(bubbleTouched || phoneTapped || routeTapped)
						touchHit = true;
				}
			}else if(action == MotionEvent.ACTION_UP){
				if(size() == 0){
					bubbleTouched = false;
				}else{
					// Callbacks fire only on a release that did not scroll. A phone tap calls out
					// only when a number is available.
					if(!scrolled){
						if(detailTip){
							try{
								if(phoneTapped){
									if(availPhone){
										MMarker overlay = markers.get(0);
										overlayListener.callPhone(overlay);
									}
								}else if(routeTapped){
									MMarker overlay = markers.get(0);
									overlayListener.notifyRoute(overlay);
								}
							}catch(Exception ex){
								
							}
						}
						if(bubbleTouched){
							try{
								MMarker marker = markers.get(0);
								if(marker != null && marker.mFlag != UNAVAIL_TIP_FALG){
									overlayListener.showDetail(marker.mPoi);
								}
							}catch(Exception ex){
							}
						}
					}
					// These flags are cleared at the end of ACTION_UP, after callbacks have read
					// them, whether or not the gesture scrolled.
					scrolled = false;
					phoneTapped = false;
					routeTapped = false;
					bubbleTouched = false;
				}
			}
		}
		// The gesture detector sees each event after the flags above have been updated, so its
		// callbacks read the current touchHit and bubbleTouched.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event, mapView);
	}
}
