/*
 * Tracks a car point and heading in two ways. draw paints a background marker and the car image,
 * rotated on the canvas. Static GLIconOverlay arrow and halo icons live in GLOverlayManager.
 * setCarPoint and setCarRotate update the arrow while holding GLMap.SyncObject and create the
 * arrow if it is missing. While GLMapRenderer.glmap is 0, creation is put off by a flag that
 * refreshCar later acts on through the most recently constructed instance. cleanCar drops the
 * static icons, the flag and that instance.
 */
package com.ellaza.android.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.maps.vector.GLIconOverlay;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.map.GLMap;

public class MCarItemizedOverlay extends ItemizedOverlay<OverlayItem> {
    /**
     * Starts non-null, so size returns 1 from construction and isTheSame can read it.
     */
    private GeoPoint mCarPt = new GeoPoint(39932116,116390619);
    private float mCarRotate = 0;
    private boolean isDrawCarImage=true;
    private static GLIconOverlay mIconShine;
    private static GLIconOverlay mIconArrow;
    private static boolean bArrawMustRefresh = false;
    /**
     * Holds the last constructed instance, which refreshCar acts on. A later constructor replaces
     * it, and cleanCar sets it to null.
     */
    private static MCarItemizedOverlay mCurOverlay;
    private Drawable mMarker;
	private OverlayItem mCarOverlayItem;
	private Drawable mCarImg;
	
	public MCarItemizedOverlay(Drawable defaultMarker, Drawable carImg) {
		super(defaultMarker);
		mCurOverlay = this;
        mMarker=defaultMarker;
        mCarImg = carImg;
        setWillNotDraw(false);
        addStatesFromMap(true);
        setOnTop(true);
	}
	
	public static void refreshCar(){
		// Acts only after createCarOverlay was put off for lack of a GL map, and retries the
		// creation on the current instance.
		if(bArrawMustRefresh){
			mCurOverlay.createCarOverlay();
			bArrawMustRefresh = false;
		}
	}
	
	public static void cleanCar(){
		mIconArrow = null;
		mIconShine = null;
		bArrawMustRefresh = false;
		mCurOverlay = null;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		if(size()!=0){
			//根据certer点来计算bound box
			Rect rect =mMarker.getBounds();
			canvas.save();
			// Shifts the canvas by the negated top-left of the marker bounds. For example, bounds
			// with left -20 and top -40 give translate(20, 40), and the rotation then turns about
			// that shifted origin.
			canvas.translate(-rect.left,-rect.top);
			canvas.rotate(mCarRotate);
			if(isDrawCarImage){//画车标背景
				mMarker.draw(canvas);
			}
			mCarImg.draw(canvas);
			canvas.restore();
        }
	}
	
	public void refresh(){
	}
	
	public void setDrawCarBg(boolean ifdraw){
		boolean olddraw = isDrawCarImage;
		if(olddraw != ifdraw){
			isDrawCarImage=ifdraw;
			setCenterLock(ifdraw);
			populate();
			if(ifdraw){
				// The halo is created only once while it is absent. The arrow, if present, is then
				// brought back to the top so it stays above the halo.
				if(mIconShine == null){
					mIconShine = new GLIconOverlay("res/loc/ic_car_halos.png",true);
					mIconShine.setScaleFactor(Configs.DPI_SCALE);
					GLOverlayManager.addOverlay(mIconShine);
					if(mIconArrow != null){
						GLOverlayManager.bringOverlayToTop(mIconArrow);
					}
				}
			} else {
				GLOverlayManager.removeOverlay(mIconShine);
				mIconShine = null;
			}
		}
	}
	
	public void setCarRotate(float carRotate){
		if(mCarRotate != carRotate){
			// Keeps the heading in 0 to 359 for inputs from -360 upward. For example, -90 becomes
			// 270 and 450 becomes 90.
			mCarRotate = (carRotate + 360)%360;
			// Uses the same lock as setCarPoint, so arrow creation and arrow updates never run at
			// the same time as each other.
			synchronized (GLMap.SyncObject) {
				if(mIconArrow != null){
					// The GL orientation is the reverse of the heading, so a heading of 90 sets
					// 270.
					mIconArrow.setOrientation(360 - mCarRotate);
				} else {
					createCarOverlay();
				}
			}
			populate();
		}
	}
	
	public void setCarPoint(GeoPoint carPt){
		if(!isTheSame(carPt)){
			// Stored first, so a newly created arrow starts at the new point.
			mCarPt = carPt;
			synchronized (GLMap.SyncObject) {
				if(mIconArrow != null){
					mIconArrow.setPosition(carPt.getMapPoint());
				} else {
					createCarOverlay();
				}
				if(mIconShine != null){
					mIconShine.setPosition(carPt.getMapPoint());
				}
			}
		}
	}
	
	private boolean isTheSame(GeoPoint carPt){
		boolean istraffic = false;
		// An exact E6 match on both coordinates counts as the same point.
		if(mCarPt.getLatitudeE6() == carPt.getLatitudeE6() &&
				mCarPt.getLongitudeE6() == carPt.getLongitudeE6()){
			istraffic = true;
		} 
		return istraffic;
	}
	
	@Override
	public Rect getBounds() {
		return  mMarker != null ? mMarker.getBounds() : null; 
	}
	
	@Override
	public GeoPoint getAnchorPoint() {
		return mCarPt;
	}

	@Override
	public GeoPoint getCenter() {
		return mCarPt;
	}
	
	private void createCarOverlay(){
		// While glmap is 0, no icon is made and the flag asks refreshCar to try again.
		if(GLMapRenderer.glmap == 0){
			bArrawMustRefresh = true;
		} else {
			bArrawMustRefresh = false;
			if(mIconArrow == null){
				mIconArrow = new GLIconOverlay("res/loc/cars0.png",true);
				mIconArrow.setScaleFactor(Configs.DPI_SCALE);
				mIconArrow.setOrientation(360 - mCarRotate);
				// The arrow starts with the rotation and point stored so far, so updates made
				// before it existed still show.
				mIconArrow.setPosition(mCarPt.getMapPoint());
				GLOverlayManager.addOverlay(mIconArrow);
			}
		}
	}
	
	@Override
	protected OverlayItem createItem(int i) {		
		// The item is built from the point current at the first call. Nothing in this class resets
		// it.
		if (mCarOverlayItem == null){
			mCarOverlayItem = new OverlayItem(mCarPt, null, null);
			mCarOverlayItem.setMarker(mMarker);
		}
		return mCarOverlayItem;
	}
	@Override
	public int size() {
		return mCarPt != null ? 1 : 0;
	}
	
}
