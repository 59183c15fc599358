package com.ellaza.android.search.favorite;

import com.ellaza.android.search.SearcherListener;

/**
 * Each method only starts a request. Results come back later through the listener passed to
 * setOnResultListener.
 */
public interface FavoriteSearcher {
	
	public void setOnResultListener(SearcherListener resultListener);

	/**
	 * 收藏添加接口
	 * type:收藏类型
	 * name：收藏点名
	 * latlon：中心点
	 * dec：地址简短描述信息
	 * address：详细地址信息
	 * pid：目前是数据分类id，存在为空情况，目前先让其为空
	 * userid：用户唯一id
	 * city:城市名
	 * */
	public void favoriteAdd(String type ,String name,String latlon,String dec, String address ,String phone,String pid, String userid, String city);
	
	/**
	 * 收藏删除接口
	 * fid：收藏id号
	 * */
	public void favoriteDel(String fid);
	/**
	 * 收藏查询接口
	 * userid：用户唯一id
	 * pn：查询起始序列号
	 * rn：查询的个数
	 * */
	public void favoriteSearchUserid(String userid,int pn,int rn );
	/**
	 * 收藏查询接口
	 * fid：收藏id号
	 * */
	public void favoriteSerachFid(String fid);
}
