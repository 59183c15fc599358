/*
 * Carries one download notification's title with total and already-downloaded byte counts; both
 * sizes are raw longs, so a caller computing a percentage has to handle a fileSize of 0.
 */
package com.ellaza.android.mapbarmap1.pojo;

/**
 * 软件下载通知的内容: 标题、文件大小和已下载大小。
 */
public class NotifiObject {
	private String title;
	private long fileSize;
	private long localFileSize;

	/**
	 * Leaves the title null and both sizes 0 until the setters fill them.
	 */
	public NotifiObject() {
	}

	public NotifiObject(String title, long fileSize, long localFileSize) {
		this.title = title;
		this.fileSize = fileSize;
		this.localFileSize = localFileSize;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getLocalFileSize() {
		return localFileSize;
	}

	public void setLocalFileSize(long localFileSize) {
		this.localFileSize = localFileSize;
	}
}
