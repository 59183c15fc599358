/*
 * Groups three BitmapTransport photos into one Serializable object, so serializing it also
 * serializes each photo it holds. Any slot may be null and can be replaced through its setter.
 */
package com.ellaza.android.mapbarmap1.renren;

import java.io.Serializable;

public class PhotoArray implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private BitmapTransport photo1 = null;
	private BitmapTransport photo2 = null;
	private BitmapTransport photo3 = null;
	
	/**
	 * Keeps the given references, nulls included, without copying them.
	 */
	public PhotoArray(BitmapTransport p1,BitmapTransport p2,BitmapTransport p3) {
		photo1 = p1;
		photo2 = p2;
		photo3 = p3;
	}
	
	public BitmapTransport getPhoto1() {
		return photo1;
	}
	public void setPhoto1(BitmapTransport photo1) {
		this.photo1 = photo1;
	}
	public BitmapTransport getPhoto2() {
		return photo2;
	}
	public void setPhoto2(BitmapTransport photo2) {
		this.photo2 = photo2;
	}
	public BitmapTransport getPhoto3() {
		return photo3;
	}
	public void setPhoto3(BitmapTransport photo3) {
		this.photo3 = photo3;
	}
}
