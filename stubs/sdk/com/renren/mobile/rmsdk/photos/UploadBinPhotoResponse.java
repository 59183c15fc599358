/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.photos;

/** 照片已上传；pid 为照片编号 */
public class UploadBinPhotoResponse {
	private long pid;
}
