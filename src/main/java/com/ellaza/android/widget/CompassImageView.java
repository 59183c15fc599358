/*
 * An image view that draws its drawable at intrinsic size, tilted and turned through a Camera by
 * stored elevation and rotation angles, in place of the usual image drawing. The setters store the
 * angles and request a redraw.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompassImageView extends ImageView {

	private Camera mCamera = new Camera();

	/**
	 * The defaults of 90 and 0 draw the image flat and upright.
	 */
	private float mElevation = 90f;

	private float mRotation = 0f;

	public CompassImageView(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public CompassImageView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public CompassImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		final Drawable balloon = getDrawable();
		if (balloon != null) {
			// Bounds are reset to the intrinsic size on each draw, so the scale type and view size
			// do not change the drawn image.
			boundLeftTop(balloon);
			Matrix currentMatrix = new Matrix();
			mCamera.save();
			// set camera position
			mCamera.rotateX(90f - mElevation);
			mCamera.rotateZ(mRotation);
			mCamera.getMatrix(currentMatrix);
			// set view port
			currentMatrix.preTranslate(-1 * balloon.getIntrinsicWidth() / 2,
					-1 * balloon.getIntrinsicHeight() / 2);
			currentMatrix.postTranslate(balloon.getIntrinsicWidth() / 2,
					balloon.getIntrinsicHeight() / 2);
			mCamera.restore();

			canvas.save();
			canvas.concat(currentMatrix);
			balloon.draw(canvas);
			canvas.restore();
		}
	}

	protected Drawable boundLeftTop(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(0, 0, w, h);
		return balloon;
	}

	@Override
	public void setElevation(float elevation) {
		this.mElevation = elevation;
		invalidate();
	}

	@Override
	public void setRotation(float rotation) {
		this.mRotation = rotation;
		invalidate();
	}

	public void setRotAndEle(float rotation, float elevation) {
		this.mElevation = elevation;
		this.mRotation = rotation;
		invalidate();
	}
}
