/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.place;

/** 点评已发表；id 为点评编号 */
public class AddEvaluationResponse {
	private long id;
}
