/*
 * Renders text with an Android Paint onto one reusable ARGB bitmap and reports each glyph's box,
 * origin and advance, plus the font's metrics. putSize must run first because it creates the
 * bitmap, canvas and paint that the other methods use. getGlyphData wipes and redraws that same
 * bitmap, so getBitmap must be read before the next glyph is requested.
 */
package com.ellaza.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class GLFontImp {
	private int textSize = 0;
	private Canvas canvas;
	private Paint paint;
	private Bitmap bitmap = null;
	
	private GLFontMetrics fontMetrics;

	public void putSize(int textSize) {
		this.textSize = textSize;
		// init values
		this.bitmap = Bitmap.createBitmap(((textSize + 3) >> 2) << 4,
				((textSize + 3) >> 2) << 4, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas();
		this.paint = new Paint();
		this.paint.setColor(Color.WHITE);
		this.paint.setAntiAlias(true);
		this.paint.setStrokeWidth(0.1f);

		this.canvas.setBitmap(bitmap);
		this.paint.setTextSize((float) textSize);

	}

	public GlyhData getGlyphData(String s) {
		int cellIncX = (int) paint.measureText(s);
		GlyhData result = new GlyhData();
		bitmap.eraseColor(0x00FFFFFF);
		Rect bounds = new Rect();
		// Only the first character's bounds are taken, while the advance above measures the whole
		// string.
		paint.getTextBounds(s, 0, 1, bounds);
		// A space has empty bounds, and giving it textSize of height keeps blackBoxY non-zero.
		if (bounds.height() == 0) {
			bounds.bottom = bounds.top + textSize;
		}
		result.blackBoxX = bounds.width();
		result.blackBoxY = bounds.height();
		result.originX = bounds.left;
		result.originY = -bounds.top;
		result.cellIncX = cellIncX;
		result.cellIncY = 0;
		// Drawing at (-left, -top) puts the box's top-left corner at the bitmap's origin.
		canvas.drawText(s, -bounds.left, -bounds.top, paint);
		return result;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Rect getRect(String s) {
		Rect bounds = new Rect();
		bounds.right = (int) paint.measureText(s);
		bounds.bottom = getFontMetrics().lineHeight;
		return bounds;
	}

	public GLFontMetrics getFontMetrics() {
		// The metrics are built once from the paint current at the first call, and later putSize
		// calls do not rebuild them.
		if (fontMetrics == null) {
			fontMetrics = new GLFontMetrics();
			Paint.FontMetrics metrics = paint.getFontMetrics();
			fontMetrics.ascent = (int) (-metrics.ascent);
			fontMetrics.bitDepth = 8;
			fontMetrics.lineHeight = (int) (-metrics.ascent + metrics.descent);
			// getRect calls back into this method, which returns the object already stored above
			// with lineHeight set, so the two methods do not recurse.
			Rect dotRect = getRect(new String("."));
			fontMetrics.ellipsisWidth = dotRect.width();
		}
		return fontMetrics;
	}
}
