package com.ellaza.android.search.geocode;

import com.ellaza.android.search.SearcherListener;

/**
 * In the implementation, a null or blank keyword is answered at once with code 400 and no request
 * is sent.
 */
public interface InverseGeocodeSearcher {
	
	/**
	 * 设置监听
	 */
	public void setOnResultListener(SearcherListener searcherListener);
	
	/**
	 * 反地理编码
	 * @param lat
	 *	则坐标 纬度
	 * @param lon
	 * 则坐标经度
	 */
	public void getInverseGeocding(int lat, int lon);
	
	/**
	 * 地理编码
	 * @param keyword
	 * 查询关键字 
	 * @param city
	 * 查询城市名（可选）
	 * @param pageNum
	 * 第几页
	 * @param pageSize
	 * 每页条数
	 */
	public void getGeocodingByKeyword(String keyword, String city, int pageNum, int pageSize);
	
}
