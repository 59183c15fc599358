package com.ellaza.android.search.poi;

import com.ellaza.android.search.SearcherListener;

/**
 * 关键字查询
 */
public interface POISearcher {
	/**
	 * Set this before starting a search. POISearcherImpl gives each request the listener held at
	 * the moment the search is called, so replacing it later does not affect requests already
	 * started. In every search, lat and lon are ints that go into the URL as lon,lat, each passed
	 * through Tools.getEncryptNum. The 7-argument searchPoiByKeyword and searchNearPoiByKeyword
	 * are the 9-argument forms with empty postCode and address, so neither is sent.
	 */
	public void setOnResultListener(SearcherListener listener);

	/**
	 * 搜索指点查询的http请求.POI
	 * 
	 * @param poiName
	 *            poi名称
	 * @param lat
	 *            所在location坐标纬度
	 * @param lon
	 *            所在location坐标经度
	 */
	public void searchPoiByLabel(String poiName, int lat, int lon);

	/**
	 * 关键字查询的http请求
	 * 
	 * @param key
	 *            POI名称
	 * @param city
	 *            城市名称
	 * @param lat
	 *            地图所在location坐标纬度
	 * @param lon
	 *            地图所在location坐标经度
	 * @param pageNumber
	 *            请求某一页数据
	 * @param pageSize
	 *            返回pageSize条数据
	 * @param sort
	 *            排序方式
	 */
	public void searchPoiByKeyword(String key, String city, int lat, int lon,
			int pageNumber, int pageSize, String sort);

	/**
	 * 关键字查询 的http 请求
	 * 
	 * @param key
	 *            POI名称
	 * @param city
	 *            城市名称
	 * @param lat
	 *            地图所在location坐标纬度
	 * @param lon
	 *            地图所在location坐标经度
	 * @param pageNumber
	 *            请求某一页数据
	 * @param pageSize
	 *            返回pageSize条数据
	 * @param postCode
	 *            邮政编码
	 * @param address
	 *            地址名称
	 * @param sort
	 *            排序方式
	 */
	public void searchPoiByKeyword(String key, String city, int lat, int lon,
			int pageNumber, int pageSize, String postCode, String address,
			String sort);

	/**
	 * 周边搜索的http请求
	 * 
	 * @param key
	 *            POI名称
	 * @param city
	 *            城市名称
	 * @param type
	 *            周边搜索的poi类型
	 * @param lat
	 *            地图所在location坐标纬度
	 * @param lon
	 *            地图所在location坐标经度
	 * @param pageNumber
	 *            请求某一页数据
	 * @param pageSize
	 *            返回pageSize条数据
	 * @param sort
	 *            排序方式
	 */
	public void searchNearPoiByLatLon(String key, String city, String type,
			int lat, int lon, int pageNumber, int pageSize, String sort);

	/**
	 * 周边搜索关键字 的http 请求
	 * 
	 * @param key
	 *            POI名称
	 * @param city
	 *            城市名称
	 * @param lat
	 *            地图所在location坐标纬度
	 * @param lon
	 *            地图所在location坐标经度
	 * @param pageNumber
	 *            请求某一页数据
	 * @param pageSize
	 *            返回pageSize条数据
	 * @param sort
	 *            排序方式
	 */
	public void searchNearPoiByKeyword(String key, String city, int lat,
			int lon, int pageNumber, int pageSize, String sort);

	/**
	 * 周边信息类型请求
	 */
	public void searchNearInfoType();

	/**
	 * 常用关键字接口
	 * 
	 */

	public void searcherPoiCommonKeyword();

	/**
	 * poi单查（调用poiid查询接口）
	 * 
	 * @param poiId
	 *            poi的id
	 * @param city
	 *            城市名称
	 */
	public void searchPoiById(String poiId, String city);

}
