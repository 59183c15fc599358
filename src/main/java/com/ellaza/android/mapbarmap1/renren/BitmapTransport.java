package com.ellaza.android.mapbarmap1.renren;

import java.io.Serializable;

public class BitmapTransport implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private byte[] bitmapBytes = null;
	private String info = null;
	
	public BitmapTransport(byte[] bytes,String info) {
		this.bitmapBytes = bytes;
		this.info = info;
	}
	
	public byte[] getBitmapBytes() {
		return bitmapBytes;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	
	/**
	 * Drops both references so the array can be collected; both getters return null afterwards.
	 */
	public void recycle(){
		bitmapBytes = null;
		info = null;
	}
}
