package com.ellaza.android.search.util;

/**
 * 搜索服务配置
 */
public class Configs {
	/** 搜索、公交、路线服务器地址（以 / 结尾） */
	public static String SERVER_ADDRESS = "http://wireless.maps.example/";
}
