/*
 * Describes one offline map data package as listed for download, pairing the server's file name,
 * URL, size and version with the local file, size and version, a state flag, and the
 * DownloadThread attached to it, if any. compareTo lets a list of these be sorted so header rows
 * come first and the rest fall into name order.
 */
package com.ellaza.android.mapbarmap1.pojo;

import com.ellaza.android.mapbarmap1.util.DownloadThread;

/**
 * 离线地图数据包。flag: -1 标题项, 0 需要下载或升级, 1 下载中, 2 等待, 3 已安装, 4 暂停。
 * 排序时标题项在前, 其余按名称、再按文件名。
 */
public class RsfObject implements Comparable<RsfObject> {
	private String title;
	private String fileName;
	private String localFileName;
	private String downloadUrl;
	private long fileSize;
	private long localFileSize;
	private int version;
	private int localVersion;
	private int fileCode;
	private int flag;
	private int viewType;
	private boolean oldRsf;
	private DownloadThread thread;

	/** 下载中的文件名: 文件名去掉扩展名后加 .down */
	public String getDownloadFileName() {
		// lastIndexOf strips only the last extension: "a.b.rsf" becomes "a.b.down", and a name
		// without a dot such as "abc" becomes "abc.down". fileName must be non-null here, or
		// lastIndexOf throws.
		int dot = fileName.lastIndexOf('.');
		return (dot < 0 ? fileName : fileName.substring(0, dot)) + ".down";
	}

	/**
	 * Header rows (flag -1) sort before every other row whatever their titles; two headers or two
	 * non-headers compare by title, then by fileName, using localFileName when fileName is null. A
	 * null title compares as the empty string, so it sorts before any non-empty title.
	 */
	public int compareTo(RsfObject another) {
		if ((flag == -1) != (another.flag == -1)) {
			return flag == -1 ? -1 : 1;
		}
		int c = text(title).compareTo(text(another.title));
		return c != 0 ? c : text(fileName != null ? fileName : localFileName).compareTo(
				text(another.fileName != null ? another.fileName : another.localFileName));
	}

	/**
	 * Maps null to "" so a missing title or file name doesn't throw during the comparison.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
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

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(int localVersion) {
		this.localVersion = localVersion;
	}

	public int getFileCode() {
		return fileCode;
	}

	public void setFileCode(int fileCode) {
		this.fileCode = fileCode;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public boolean isOldRsf() {
		return oldRsf;
	}

	public void setOldRsf(boolean oldRsf) {
		this.oldRsf = oldRsf;
	}

	public DownloadThread getThread() {
		return thread;
	}

	public void setThread(DownloadThread thread) {
		this.thread = thread;
	}
}
