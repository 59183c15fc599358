/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.core;

public class PrivilegeUtil {
	/** 授权范围；名字即范围名 */
	public enum PRIVILEGE_TYPE {
		read_message, write_resouce, read_resource
	}
}
