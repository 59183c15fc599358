/*
 * Once a NaviMapView is attached, draws the button image centred in the view, and rotates it by
 * the camera heading when the navigation controller reports type 1. Without a map view it draws as
 * an ordinary ImageButton. onSizeChanged stores the centre that onDraw translates to.
 */
package com.ellaza.android.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 用于箭头图片
 */
public class MNaviImageButton extends ImageButton {

	private NaviMapView mapView;
	
	// 中心点
	private int centerX;
	private int centerY;
	
	public MNaviImageButton(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public MNaviImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public MNaviImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Clears the no-draw flag so that onDraw is called.
		setWillNotDraw(false);
	}
	
	/**
	 * 设置图片的原点在图片的中心点
	 * @param drawable
	 * @return
	 */
	protected Drawable boundCenterMiddle(Drawable drawable) {
		// Example: a 41 by 20 drawable gets bounds -20, -10, 21, 10, which puts its origin at its
		// centre.
		int width = drawable.getIntrinsicWidth();
		int halfWidth = width / 2;
		int height = drawable.getIntrinsicHeight();
		int halfHeight = height / 2;

		drawable.setBounds(-halfWidth, -halfHeight, width - halfWidth, height
				- halfHeight);
		return drawable;
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
    	if (mapView != null) {
    		// save and restore undo the translate and rotate. getDrawable() must not be null while
    		// a map view is set.
    		canvas.save();
        	canvas.translate(centerX, centerY);
        	boundCenterMiddle(getDrawable());
			if (mapView.getNaviController().getNaviType() == 1) {
				canvas.rotate(mapView.getCamera().getHeading());
			}
        	getDrawable().draw(canvas);
        	canvas.restore();
    	} else {
    		super.onDraw(canvas);
    	}
    }
    
    /**
     * 设置导航mapView
     * @param mapView
     */
    public void setMapView(NaviMapView mapView) {
		this.mapView = mapView;
	}
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// 中心点
    	centerX = w / 2;
    	centerY = h / 2;
    }

}
