/*
 * Implemented by views that turn with the device; the angle arrives as a float in degrees.
 */
package com.ellaza.android.scanner;

/**
 * 方向变化监听：MScannerActivity把传感器的方位角(度)传给标记为"rotate0"~"rotate19"的视图和雷达视图
 */
public interface MRotateListener {

    void onRotateChanged(float angle);
}
