/*
 * Holds constants shared across the app: feature switches, the history size, string keys for route
 * and POI error-report fields, the SD card path and a list of .mvf map file names. The boolean,
 * int and String fields are compile-time constants. The compiler copies their values into every
 * class that reads them, so a change only takes effect once those classes are rebuilt, and
 * branches guarded by a false switch can be dropped entirely. cityList is an array, which is read
 * at run time instead.
 */
package com.ellaza.android.mapbarmap1.util;

/**
 * 本地一些静态变量的通用类
 * @ClassName: Config
 */
public class Config {
	/**
	 * 是否是离线导航版本
	 */
	public static final boolean IS_OFFLINE_NAVIGATION = false;
	/**
	 * 历史记录条数
	 */
	public static final int HISTORY_SIZE = 5;

	/**
	 * debug，上线版本为false;测试版本为true;
	 */
	public final static boolean DEBUG = false;
	
	
	/**
	 * Boolean switch set to false; like the other switches, an if test on it is decided at compile
	 * time.
	 */
	public final static boolean SHARE_IMAGE = false;
	
	public final static String UPDATE = "common";
	
	/**
	 * PromptGPSChangeDialog 是否提示切换提示对话框 
	 */
	public final static boolean ISPromptGPSChangeDialog = true;

	/**
	 * ISPromptNetChargeDialog 是否提示：当前处于非WIFI网络环境，该操作将消耗流量
	 */
	public final static boolean ISPromptNetChargeDialog = false;
	
	/**
	 * Comment IsFreshActionBar：是否刷新CommonTab状态采用更新action bar 的设置
	 */
	public final static boolean IsFreshActionBar = false;
	
	/**
	 * 设置打开时是否有广告
	 */
	public final static boolean CREATE_AD = false;
	/**
	 * 是否自动创建快捷方式
	 */
	public final static boolean CREATE_SHORTCUT = true;
	/**
	 * 是否服务
	 */
	public final static boolean SHOW_MOTO_SERVICE = false;
	/**
	 * 是否有联动服务
	 */
	public final static int SERVICE = 0;
	/**
	 * 导航公共类里面的误差纠错信息的key
	 */
	public static final String ROUTE_ERROR_INFO = "route_error_info";

	/**
	 * 导航公共类里面的误差纠错信息的路线名称
	 */
	public static final String ROUTE_ROUTE_NAME = "routename";

	/**
	 * 导航公共类里面的误差纠错信息的路线请求类型
	 */
	public static final String ROUTE_REQUEST_TYPE = "type";

	/**
	 * 导航公共类里面的误差纠错信息的描述
	 */
	public static final String ROUTE_ERROR_INFO_DESCRIPTION = "route_error_description";
	/**
	 * 导航公共类里面的误差纠错信息的联系方式
	 */
	public static final String ROUTE_ERROR_INFO_CONTACT = "route_error_contact";

	/**
	 * 周边POI公共类里面的误差纠错信息的Key
	 */
	public static final String POI_ERROR_INFO = "poi_error_info";

	/**
	 * 周边POI公共类里面的误差纠错信息的描述
	 */
	public static final String POI_ERROR_INFO_DES = "poi_error_des";

	/**
	 * 周边POI公共类里面的误差纠错信息的纬度
	 */
	public static final String POI_ERROR_INFO_LAT = "poi_lat";
	/**
	 * 周边POI公共类里面的误差纠错信息的经度
	 */
	public static final String POI_ERROR_INFO_LON = "poi_lon";
	/**
	 * 周边POI公共类里面的误差纠错信息的联系方式
	 */
	public static final String POI_ERROR_INFO_CONTACT = "poi_error_contact";

	/**
	 * 周边POI公共类里面的误差纠错信息的名称
	 */
	public static final String POI_ERROR_INFO_NAME = "poi_error_name";

	/**
	 * 周边POI公共类里面的误差纠错信息的电话
	 */
	public static final String POI_ERROR_INFO_PHONE = "poi_error_phone";
	/**
	 * 周边POI公共类里面的误差纠错信息的地址
	 */
	public static final String POI_ERROR_INFO_ADDRESS = "poi_error_address";
	
	/**
	 * 是否包含导航模块
	 */
	public static final boolean CONTAIN_NAVI = true;
	
	/**
	 * SD卡目录
	 */
	public static final String SD_CARD_PATH = "/sdcard";


	/**
	 * 免流量全国地图地址文件
	 */
	public static final String[] cityList = {
          "beijing.mvf",
          "shanghai.mvf",
          "chongqing.mvf",
          "tianjin.mvf",
          "guangdong.mvf",
          "zhejiang.mvf",
          "anhui.mvf",
          "fujian.mvf",
          "gansu.mvf",
          "guangxi.mvf",
          "guizhou.mvf",
          "hainan.mvf",
          "hebei.mvf",
          "heilongjiang.mvf",
          "henan.mvf",
          "hongkong.mvf",
          "hubei.mvf",
          "hunan.mvf",
          "jiangsu.mvf",
          "jiangxi.mvf",
          "jilin.mvf",
          "liaoning.mvf",
          "macau.mvf",
          "neimenggu.mvf",
          "ningxia.mvf",
          "qinghai.mvf",
          "shan3xi.mvf",
          "shandong.mvf",
          "shanxi.mvf",
          "sichuan.mvf",
          "xinjiang.mvf",
          "xizang.mvf",
          "yunnan.mvf"
	};

}
