/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.photos;

import java.io.File;

import com.renren.mobile.rmsdk.core.base.RequestBase;

/** 上传一张照片（照片作为请求体） */
public class UploadBinPhotoRequest extends RequestBase<UploadBinPhotoResponse> {
	private UploadBinPhotoRequest(File photo) {
		super("photos.uploadbin", UploadBinPhotoResponse.class);
		file = photo;
	}

	public static class Builder {
		private final UploadBinPhotoRequest request;

		public Builder(File photo) {
			request = new UploadBinPhotoRequest(photo);
		}

		public Builder setCaption(String caption) {
			request.param("caption", caption);
			return this;
		}

		public UploadBinPhotoRequest create() {
			return request;
		}
	}
}
