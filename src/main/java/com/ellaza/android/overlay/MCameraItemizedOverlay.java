/*
 * Shows at most one camera point. setCameraPt replaces a GL annotation in GLOverlayManager, stores
 * the point, drops the cached item and calls populate. size reports 1 or 0 depending on whether a
 * point is stored, and createItem rebuilds the single item on demand. Bounds come from the
 * constructor's drawable, and both the anchor and the center are the stored point.
 */
package com.ellaza.android.overlay;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.vector.GLAnnotation;
import com.ellaza.android.maps.vector.GLOverlayManager;

public class MCameraItemizedOverlay extends ItemizedOverlay<OverlayItem> {
    private GeoPoint mCameraPt = null;
	public GLAnnotation mAnnot;
	private OverlayItem mCameraOverlayItem;
	private Drawable mCameraImg;
	
	public MCameraItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker);
        mCameraImg=defaultMarker;
	}
	
	public void setCameraPt(GeoPoint cameraPt){
		// Repeated calls with an equal point return early, so the annotation is not removed and
		// added again.
		if(!isTheSame(cameraPt)){
			// The old annotation is removed only if a point was stored before.
			if(mCameraPt!=null){
				if(mAnnot != null){
					GLOverlayManager.removeAnnotation(mAnnot);
				}
			}
			if(cameraPt!=null){
				mAnnot=new GLAnnotation(0, 
						cameraPt.getMapPoint(), 2016, null); 
				mAnnot.setClickable(false);
				GLOverlayManager.addAnnotation(mAnnot);
				
			}
			mCameraPt = cameraPt;
			// Clearing the cache makes the next createItem build the item at the new point.
			mCameraOverlayItem = null;
			populate();
		}
	}
	
	private boolean isTheSame(GeoPoint cameraPt){
		boolean istraffic = false;
		// Two nulls count as the same point. A single null counts as different. Otherwise the E6
		// latitude and longitude must both match exactly, so (1,2) and (1,3) differ.
		if(cameraPt!=null||mCameraPt!=null){
			if (cameraPt==null&&mCameraPt!=null) {
				istraffic =false;
			} else if(cameraPt!=null&&mCameraPt==null) {
				istraffic = false;
			} else {
				if(mCameraPt.getLatitudeE6() != cameraPt.getLatitudeE6() ||
						mCameraPt.getLongitudeE6() != cameraPt.getLongitudeE6()){
					istraffic = false;
				} else {
					istraffic = true;
				}
			}
		} else {
			istraffic = true;
		}
		return istraffic;
	}
	
	@Override
	public Rect getBounds() {
		return  mCameraImg != null ? mCameraImg.getBounds() : null; 
	}
	
	@Override
	public GeoPoint getAnchorPoint() {
		return mCameraPt;
	}

	@Override
	public GeoPoint getCenter() {
		return mCameraPt;
	}
	
	@Override
	protected OverlayItem createItem(int i) {		
		// Built from the current point, then reused for every index until the point changes.
		if (mCameraOverlayItem == null){
			mCameraOverlayItem = new OverlayItem(mCameraPt, null, null);
			mCameraOverlayItem.setMarker(mCameraImg);
		}
		return mCameraOverlayItem;
	}
	@Override
	public int size() {
		// After setCameraPt(null) this reports 0 items.
		return mCameraPt != null ? 1 : 0;
	}
	
}
