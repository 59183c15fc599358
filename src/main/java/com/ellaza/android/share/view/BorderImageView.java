/*
 * Thumbnail view that crops its image to fill the view and draws a 2-pixel gray outline over it.
 */
package com.ellaza.android.share.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带灰色边框的图片（分享图片的缩略图）
 */
public class BorderImageView extends ImageView {
	private final Paint border = new Paint();

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2);
		border.setColor(Color.GRAY);
		setScaleType(ScaleType.CENTER_CROP);
		setPadding(2, 2, 2, 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangle is inset by 1 because a stroke straddles its path: a 2-pixel stroke at x=1
		// covers pixels 0 to 2, which is exactly the padding.
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, border);
	}
}
