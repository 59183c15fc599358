/*
 * Holds a map package's file path, integer version, name and description as plain mutable fields,
 * with toString joining them for logs.
 */
package com.ellaza.android.common;

public class MVFDescription {

	// 文件全路径
	private String fileName = null;
	// 地图包版本号
	private int version = 0;
	// 地图包名称
	private String name = null;
	// 地图包描述
	private String description = null;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Example: "a.mvf", 3, "x", "y" gives "a.mvf[ver]3[x]y"; unset fields print as "null".
		return this.fileName + "[ver]" + this.version + "[" + this.name + "]" + this.description;
	}
}
