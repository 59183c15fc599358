/*
 * Holds four public integer font measurements, with no logic or validation.
 */
package com.ellaza.map;

/**
 * 字体度量，由GLFontImp填写后交给渲染库
 */
public class GLFontMetrics {
	public int ascent;
	public int bitDepth;
	public int lineHeight;
	public int ellipsisWidth;
}
