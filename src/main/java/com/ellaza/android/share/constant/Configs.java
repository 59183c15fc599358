/*
 * Shared constants for the share module: integer codes for each share source (0 to 5) and each
 * RenRen share type, string names for intent actions and extras, preference path and keys, and
 * numeric message codes grouped per platform and for init binding. All of the message codes shown
 * are distinct from one another, so one receiver can tell any two of them apart.
 */
package com.ellaza.android.share.constant;

/**
 * 功能: 分享配置常量
 */
public class Configs {

	public static final String TAG = "SHARE_CONFIGS";

	// 分享来源
	public static final int FROM_SINA_WEIBO = 0;
	public static final int FROM_RENREN_SNS = 1;
	public static final int FROM_TENCEL_WEIBO = 2;
    public static final int FROM_WANGYI_WEIBO = 3;
    public static final int FROM_SMS = 4;
    public static final int FROM_SYSTEM = 5;
	
	// 人人分享类型
	public static final int RR_SHARE_FOR_STATUE = 0x15;
	/**
	 * Written in hex, 0x15 to 0x17 are 21 to 23, so they do not overlap the share source codes 0
	 * to 5 above.
	 */
	public static final int RR_SHARE_FOR_UPLOAD_PHOTO = 0x16;
	public static final int RR_SHARE_FOR_COMMEND_SITE = 0x17;
	
	public static final String INTENT_WEB = "intentWebkit"; 
    /**
     * Unlike the fields around them, these action and extra names are not final, so they are
     * ordinary static fields that any code can reassign at runtime.
     */
    public static String ACTION_SHARE_EDIT = "android.intent.action.mapbar.share.EDIT";
    public static String ACTION_SHARE_DIALOG = "android.intent.action.mapbar.share.DIALOG"; 
    public static String EXTRA_FILE_PATH  = "com.ellaza.share.extra.PATH";
    public static String EXTRA_CONTENT  = "com.ellaza.share.extra.CONTENT";
    public static String EXTRA_SHOW_PIC = "com.ellaza.share.extra.ISSHOW";
    public static String SHSARE_TYPE_STSTEM = "com.ellaza.share.extra.system";
    
    public static String EXTRA_RENREN_PARAMS  = "com.ellaza.share.extra.renren.PARAMS";
    public static String EXTRA_RENREN_SHARE_TYPE  = "com.ellaza.share.extra.renren.share.type";

	// user head icon store path.
	public static final String HEAD_ICON_PATH = "/sdcard/mapbar/share/user/headicon/";
	
	/* Sina Messages */
	public static final int SINA_SEND_MESSAGE_SUCCESS = 200;
	/**
	 * The success code is not always the lower one: Sina has 200 for success and 201 for fail,
	 * WangYi has 299 for success and 298 for fail, and the RenRen pairs go both ways. Compare
	 * against the named constant and never derive one code from the other by adding or subtracting
	 * 1.
	 */
	public static final int SINA_SEND_MESSAGE_FAIL = 201;
	
	/* Tencent Messages */
	public static final int TENCENT_SEND_MESSAGE_SUCCESS = 198;
	public static final int TENCENT_SEND_MESSAGE_FAIL = 199;
	
	/* WangYi Messages */
	public static final int WANGYI_SEND_MESSAGE_SUCCESS = 299;
	public static final int WANGYI_SEND_MESSAGE_FAIL = 298;
	
	/* RenRen Messages */
	public static final String RENREN_APP_ID = "YOUR_RENREN_APP_ID";
	public static final String RENREN_API_KEY = "YOUR_RENREN_API_KEY";
	public static final String RENREN_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
	
	public static final int RENREN_GET_GB_INFOS_SUCCESS = 204;
	/**
	 * RenRen codes use 203 to 222 with 213 and 214 left free; a new code must avoid every value
	 * already listed in this class.
	 */
	public static final int RENREN_GET_GB_INFOS_FAIL = 203;
	
	public static final int RENREN_GET_N_FRIEND_SUCCESS = 206;
	public static final int RENREN_GET_N_FRIEND_FAIL = 205;
	
	public static final int RENREN_GET_POI_INFO_SUCCESS = 208;
	public static final int RENREN_GET_POI_INFO_FAIL = 207;
	
	public static final int RENREN_GET_FEED_INFO_SUCCESS = 210;
	public static final int RENREN_GET_FEED_INFO_FAIL = 209;
	
	public static final int RENREN_LOGIN_CANCELED = 211;
	public static final int RENREN_LOGIN_SUCCESS = 212;
	
	public static final int RENREN_COMMENT_SITE_SUCCESS = 215;
	public static final int RENREN_COMMENT_SITE_FAIL = 216;
	
	public static final int RENREN_GET_POI_CATEGORY_SUCCESS = 217;
	public static final int RENREN_GET_POI_CATEGORY_FAIL = 218;
	
	public static final int RENREN_UPLOAD_PHOTO_SUCCESS = 220;
	public static final int RENREN_UPLOAD_PHOTO_FAIL = 219;
	
	public static final int RENREN_PUBLIC_STATUS_SUCCESS = 221;
	public static final int RENREN_PUBLIC_STATUS_FAIL = 222;
	
	// init binding result
	public static final int INIT_BINDED_SUCCESS = 11;
	/**
	 * These two are 11 and 12, well below the platform message codes, so they cannot be confused
	 * with them.
	 */
	public static final int INIT_BINDED_FAIL = 12;
}
