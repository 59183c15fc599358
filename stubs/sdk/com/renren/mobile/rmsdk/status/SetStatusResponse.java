/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.status;

/** 状态已发表；result 为 1 */
public class SetStatusResponse {
	private int result;
}
