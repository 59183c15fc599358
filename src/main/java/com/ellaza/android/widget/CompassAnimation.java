/*
 * An animation that tilts its target around its own centre with a Camera. Elevation sets the tilt
 * about the X axis, and rotation turns the target about the Z axis. initialize fixes the pivot, a
 * 500 ms decelerating duration and keeps the final transform after the animation ends.
 */
package com.ellaza.android.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class CompassAnimation extends Animation {

	//旋转角
	float rotationDegree;
	//仰角
	float elevationDegree;
	int x_center;
	int y_center;
	Camera camera = new Camera();

	public CompassAnimation() {
		super();
	}
	
	public CompassAnimation(float RotDegree,float EleDegree) {
		super();
		this.rotationDegree =RotDegree;
		this.elevationDegree = EleDegree;
	}
	
	public float getRotationDegree() {
		return rotationDegree;
	}

	public void setRotationDegree(float rotationDegree) {
		this.rotationDegree = rotationDegree;
	}

	public float getElevationDegree() {
		return elevationDegree;
	}

	public void setElevationDegree(float elevationDegree) {
		this.elevationDegree = elevationDegree;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		x_center=width/2;
		y_center=height/2;
		setDuration(500);
		setFillAfter(true);
		setInterpolator(new DecelerateInterpolator());
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		// An elevation of 90 means no tilt; 60 tilts by 30 degrees.
		if(elevationDegree!=90){
			camera.rotateX(90f-elevationDegree);
		}
		if(rotationDegree!=0){
			camera.rotateZ(rotationDegree);
		}
		camera.getMatrix(matrix);
		// Moving the pivot to the origin before the camera transform and back afterwards makes the
		// turn happen around the centre. interpolatedTime is not read, so every frame gets the
		// same matrix.
		matrix.preTranslate(-x_center, -y_center);
		matrix.postTranslate(x_center, y_center);
		camera.restore();
	}

}
