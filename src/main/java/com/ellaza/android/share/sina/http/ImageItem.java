/*
 * Holds the upload's field name, which also serves as the file name base, and its bytes, which are
 * returned by reference, not copied.
 */
package com.ellaza.android.share.sina.http;

/**
 * 随微博上传的图片：表单字段名与图片内容
 */
public class ImageItem {
	private String name;
	private byte[] content;

	public ImageItem(String name, byte[] content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public byte[] getContent() {
		return content;
	}
}
