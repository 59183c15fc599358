/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.core.base;

/** 已登录的用户 */
public class UserInfo {
	private final long uid;
	private final String name;

	public UserInfo(long uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	@Override
	public String toString() {
		return name + "(" + uid + ")";
	}
}
