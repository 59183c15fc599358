package com.ellaza.android.maps.util;

/**
 * 标签数据接口
 */
public interface Tag {
}
