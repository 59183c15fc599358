/*
 * Holds fixed string values for the Sina share code: an authorization mode, an image upload type
 * and a base web address.
 */
package com.ellaza.android.share.sina;

public class Constants {
	
    //授权方式
	public static final String X_AUTH_MODE = "client_auth";
	// 图片上传类型
	public static final String UPLOAD_MODE = "pic";

	//微博地址
	public static final String WEI_BO_ADDRESS = "http://t.sina.com.cn/";
}
