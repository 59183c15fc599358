/*
 * Holds the version name and code, description text, size and APK name that describe one software
 * update, as a Serializable bean with an empty constructor and an all-fields constructor.
 */
package com.ellaza.android.mapbarmap1.pojo;

import java.io.Serializable;

public class SoftUpdateInfo implements Serializable{
	/**
	 * Fixed at 1 so the serialized identity does not come from the computed default; change it
	 * only when older serialized data should be rejected.
	 */
	private static final long serialVersionUID = 1L;
     private String vsersionName;
     private int vsersionCode;
     private String updateDescribe;
     private int size;
     private String apkName;
     /**
      * Leaves the strings null and the ints zero until setters are called.
      */
     public SoftUpdateInfo(){
    	 
     }
	/**
	 * Stores each argument as given, with no checks on null or range.
	 */
	public SoftUpdateInfo(String vsersionName, int vsersionCode,
			String updateDescribe, int size, String apkName) {
		super();
		this.vsersionName = vsersionName;
		this.vsersionCode = vsersionCode;
		this.updateDescribe = updateDescribe;
		this.size = size;
		this.apkName = apkName;
	}
	public String getVsersionName() {
		return vsersionName;
	}
	public void setVsersionName(String vsersionName) {
		this.vsersionName = vsersionName;
	}
	public int getVsersionCode() {
		return vsersionCode;
	}
	public void setVsersionCode(int vsersionCode) {
		this.vsersionCode = vsersionCode;
	}
	public String getUpdateDescribe() {
		return updateDescribe;
	}
	public void setUpdateDescribe(String updateDescribe) {
		this.updateDescribe = updateDescribe;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
     
     
}
