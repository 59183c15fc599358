package com.ellaza.android.mapbarmap1.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtil {

	/**
	 * <br>功能简述:绘制文字
	 * @param str
	 * @param bmp
	 * @param color
	 * @param size
	 * @param tf
	 * @param x
	 * @param y
	 * @param format
	 * @param density
	 * @return
	 */
	public static Drawable drawStr(String str, Bitmap bmp, int color,
			float size, Typeface tf, float x, float y, Bitmap.Config format,int density) {
		Paint p = new Paint();
		p.setColor(color);
		p.setTextSize(size);
		p.setTypeface(tf);
		// 居中
		p.setTextAlign(Paint.Align.CENTER);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// The text is drawn onto a new bitmap of the same size, and bmp is left unchanged.
		Bitmap target = Bitmap.createBitmap(w, h, format);
		Canvas c = new Canvas(target);
		c.drawBitmap(bmp, 0, 0, p);
		// With CENTER alignment, x shifts the text centre and y shifts the baseline from the
		// middle. For example, a 40x40 bitmap with x=0 and y=5 centres the text at 20 with its
		// baseline at 25.
		c.drawText(str, (w >> 1) + x, (h >> 1) + y, p);
		Drawable result = new BitmapDrawable(target);
		((BitmapDrawable) result).setTargetDensity(density);
		return result;
	}
}
