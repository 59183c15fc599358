/*
 * Public integer fields for one glyph's box, origin and cell increments; no logic.
 */
package com.ellaza.map;

/**
 * 单个字形的尺寸和原点，由GLFontImp填写后交给渲染库
 */
public class GlyhData {
	public int blackBoxX;
	public int blackBoxY;
	public int originX;
	public int originY;
	public int cellIncX;
	public int cellIncY;
}
