/*
 * Carries a byte array and an info string between components, both through Java serialization and
 * through an Android Parcel. writeToParcel writes the bytes and then the string, and CREATOR reads
 * them back in that same order. recycle drops both references.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BitmapTransport implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;
	
	private byte[] bitmapBytes = null;
	private String info = null;
	
	public BitmapTransport(byte[] bytes,String info) {
		this.bitmapBytes = bytes;
		this.info = info;
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller show up in this object.
	 */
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
	 * Afterwards both getters return null, and writeToParcel writes nulls.
	 */
	public void recycle(){
		bitmapBytes = null;
		info = null;
	}

	// 照片墙经 Intent 的 "image_list" 传递
	public int describeContents() {
		// None of the written fields is a file descriptor, so no content flags are reported.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(bitmapBytes);
		dest.writeString(info);
	}

	public static final Parcelable.Creator<BitmapTransport> CREATOR = new Parcelable.Creator<BitmapTransport>() {
		public BitmapTransport createFromParcel(Parcel in) {
			// Reads in the order writeToParcel wrote; createByteArray gives null back when a null
			// array was written.
			return new BitmapTransport(in.createByteArray(), in.readString());
		}

		public BitmapTransport[] newArray(int size) {
			// Slots start null.
			return new BitmapTransport[size];
		}
	};
}
