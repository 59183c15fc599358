package com.ellaza.android.mapbarmap1.data;

/**
 * 数据包的分类
 * 
 */
public enum enumDataPackageType
{
    /**
     * getType gives this for a null or unrecognized data type.
     */
    UnKnown, //无法分类 
    Base,   // 基础资源包
    Map,  // 所有地图包
    Other  // 其他
}
