package com.ellaza.android.ExternalInvoke.service;

import java.util.List;

/**
 * 
 * <p>类名: IRemoteInvoke </p>
 * <p>描述: 实现远程调用时返回UI上的回调接口                             </p>
 *
 */
public interface IRemoteInvoke {
     
	/**
	 * 远程状态改变监听(包括连接状态失败，搜索结果空，通知地图定位中心)
	 * @param remoteStateChange  远程状态码
	 */
	public void onRequestStateChangedWithRemote( int remoteStateChange );
	/**
	 * 得到远程数据回调
	 * @param flag 当前返回状态码（主要是最近POI搜索 和 启航）
	 * @param outPara 返回得到的对象列表
	 */
	public void onResponseDataFromRemote( int flag , List<Object> outPara , int object_id);
	
	
	
}
