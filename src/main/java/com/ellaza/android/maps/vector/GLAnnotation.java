/*
 * Wraps one native map annotation: the constructor creates it through GLOverlayJNI and keeps the
 * returned handle, and each setter sends the new value to native code first, then caches it in a
 * public field so the getters answer without a native call. A null icon pivot falls back to
 * pivotbottom. GLOverlayManager adds, selects and removes the annotation by its handle. Once
 * removeAnnotation resets the handle to 0, the manager ignores this object.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Color;
import android.graphics.PointF;

import com.ellaza.map.MapPoint;

public class GLAnnotation {
	/**
	 * Shared pivot constants passed as pivotX/pivotY to native code. Callers receive these same
	 * instances, so changing their x or y changes every annotation that uses them later.
	 */
	public static final PointF pivotcenter = new PointF(0.5f, 0.5f);
	public static final PointF pivotbottom = new PointF(0.5f, 1);
	public static final PointF pivottop = new PointF(0.5f, 0);
	
	/**
	 * Native handle; 0 means no native object, and GLOverlayManager skips any annotation whose
	 * handle is 0.
	 */
	public long handleObject = 0;
	public int zLevel;
	public MapPoint position;
	public int iconId;
	public String title;
	public String subtitle;
	public boolean clickable = true;
	public int leftIcon;
	public int rightIcon;
	public String iconText;
	public int iconTextColor;
	public PointF iconTextPvoit;

	public int area;
	public PointF pivot;
	public PointF tippivot;

	/**
	 * The position must be non-null because its longitude and latitude are read for the native
	 * constructor. The tip pivot is set only after the handle exists, so every new annotation
	 * starts with pivottop as its tip pivot.
	 */
	public GLAnnotation(int zLevel, MapPoint position, int iconId, PointF pivot) {
		this.zLevel = zLevel;
		this.position = position;
		this.iconId = iconId;
		if (pivot == null) {
			pivot = pivotbottom;
		}
		this.pivot = pivot;
		handleObject = GLOverlayJNI.newGLAnnotationByID(zLevel, position.getLongitude(), position.getLatitude(), iconId, pivot.x, pivot.y);
		setTipPivot(pivottop);
	}

	@Override
	public String toString(){
		// Reads pivot and position without null checks; the constructor always sets pivot, but a
		// null position would already have failed there.
		return "{"+handleObject+";"+pivot.x+","+pivot.y+";"+position.toString()+";"+iconId+";"+title+";"+subtitle+";"+clickable+";}";
	}

	public MapPoint getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Uses black as the default title color; the subtitle defaults to gray instead.
	 */
	public void setTitle(String title) {
		setTitle(title, Color.BLACK);
	}

	public void setTitle(String title, int color) {
		GLOverlayJNI.setTitleGLAnnotation(handleObject, title, color);
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		setSubtitle(subtitle, Color.GRAY);
	}

	public void setSubtitle(String subtitle, int color) {
		GLOverlayJNI.setSubtitleGLAnnotation(handleObject, subtitle, color);
		this.subtitle = subtitle;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		GLOverlayJNI.setClickableGLAnnotation(handleObject, clickable);
		this.clickable = clickable;
	}

	public int getzLevel() {
		return zLevel;
	}

	public int getIconId() {
		return iconId;
	}

	/**
	 * The shown state is not cached in a field, so there is no matching getter.
	 */
	public void showTip(boolean show) {
		GLOverlayJNI.showTipGLAnnotation(handleObject, show);
	}

	public int getLeftIcon() {
		return leftIcon;
	}

	public void setLeftIcon(int leftIcon) {
		GLOverlayJNI.setLeftIconGLAnnotation(handleObject, leftIcon);
		this.leftIcon = leftIcon;
	}

	public int getRightIcon() {
		return rightIcon;
	}

	public void setRightIcon(int rightIcon) {
		GLOverlayJNI.setRightIconGLAnnotation(handleObject, rightIcon);
		this.rightIcon = rightIcon;
	}
	
	/**
	 * Unlike setIcon, a null pivot is not replaced by a default here, and pivot.x is read
	 * directly.
	 */
	public void setIconText(String text,int color,PointF pivot) {
		GLOverlayJNI.setIconTextGLAnnotation(handleObject, text, color, pivot.x, pivot.y);
		iconText = text;
		iconTextColor = color;
		iconTextPvoit = pivot;
	}
	
	public void setTipPivot(PointF pivot){
		GLOverlayJNI.setTipPivotGLAnnotation(handleObject, pivot.x, pivot.y);
		 tippivot = pivot;
	}
	
	/**
	 * Uses the same null-pivot fallback as the constructor, so the cached pivot is never null.
	 */
	public void setIcon(int iconId, PointF pivot){
		if (pivot == null) {
			pivot = pivotbottom;
		}
		GLOverlayJNI.setIconGLAnnotation(handleObject, iconId, pivot.x, pivot.y);
		this.iconId = iconId;
		this.pivot = pivot;
	}
	
	
}
