/*
 * Keeps one process-wide cache of the share screen's bitmaps, read from PNG resources beside this
 * class and marked as medium-density art. Calls are expected in this order: setmetric, then
 * LoadImageDrawablelmh to pick the display density, then LoadImageDrawable to read the files.
 * getDrawable comes after these. It wraps a cached bitmap in a new drawable scaled to the chosen
 * density and, for names listed in WORDS, draws a caption on top.
 */
package com.ellaza.android.share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享界面的图片：随代码打包在 img/ 下（按中密度画），按名字取出。
 * 名字以 .9 结尾的图作背景拉伸使用。没有文字的按钮图上写着按钮的用途。
 */
public class ImageManager {
	/**
	 * Each name maps to img/<name>.png. A single missing or undecodable file makes
	 * LoadImageDrawable throw.
	 */
	private static final String[] NAMES = { "bg_title_bar_", "ic_share_title_back", "ic_share_title_back_pressed",
			"btn_share_together", "btn_share_together_p", "input_white_foucs.9", "ic_share_detail",
			"btn_edit_input_clear.9", "line.9", "btn_share.9", "btn_share_pressed.9", "btn_share_diable.9",
			"bg_list_item_normal.9", "bg_list_item_foucs.9", "share_sms", "share_renren", "share_wangyi",
			"share_sina", "share_qq", "share_more" };
	/**
	 * Captions for button images, keyed by the same names as NAMES.
	 */
	private static final Map<String, String> WORDS = new HashMap<String, String>();
	static {
		WORDS.put("ic_share_title_back", "返回");
		WORDS.put("ic_share_title_back_pressed", "返回");
		WORDS.put("btn_share_together", "解绑");
		WORDS.put("btn_share_together_p", "解绑");
	}

	private static ImageManager instance;
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	private DisplayMetrics metric;
	/**
	 * Medium until LoadImageDrawablelmh runs. Drawables made before that keep the medium scale,
	 * because the density is applied when each drawable is created.
	 */
	private int targetDensity = DisplayMetrics.DENSITY_MEDIUM;

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	public void setmetric(DisplayMetrics metric) {
		this.metric = metric;
	}

	/** 读入全部图片（已读过的不再读） */
	public synchronized void LoadImageDrawable() throws IOException {
		for (String name : NAMES) {
			// Bitmaps already read are skipped, so a retry after a failure reads only the names
			// still missing.
			if (images.containsKey(name)) {
				continue;
			}
			InputStream in = ImageManager.class.getResourceAsStream("img/" + name + ".png");
			if (in == null) {
				throw new IOException("no image " + name);
			}
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					throw new IOException("bad image " + name);
				}
				// Marking the art as medium density makes BitmapDrawable scale it by
				// targetDensity/160. For example, it is drawn 1.5 times larger at a high density
				// of 240.
				bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
				images.put(name, bitmap);
			} finally {
				in.close();
			}
		}
	}

	/** 按屏幕属于低、中、高哪一档密度，定出图片显示时的密度 */
	public void LoadImageDrawablelmh() {
		// A missing metric or a densityDpi of 0 counts as medium. For example, 320 dpi is above
		// medium and falls into the high bucket.
		int dpi = metric == null || metric.densityDpi == 0 ? DisplayMetrics.DENSITY_MEDIUM : metric.densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			targetDensity = DisplayMetrics.DENSITY_LOW;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			targetDensity = DisplayMetrics.DENSITY_MEDIUM;
		} else {
			targetDensity = DisplayMetrics.DENSITY_HIGH;
		}
	}

	/** 名字为 null 或没有这张图时返回 null */
	public synchronized Drawable getDrawable(String name, Context context) {
		Bitmap bitmap = name == null ? null : images.get(name);
		if (bitmap == null) {
			return null;
		}
		// A new drawable is made on each call, because bounds and state differ between views while
		// the bitmap itself is shared.
		BitmapDrawable art = new BitmapDrawable(context.getResources(), bitmap);
		art.setTargetDensity(targetDensity);
		String word = WORDS.get(name);
		return word == null ? art : new Labelled(art, word);
	}

	/** 图上居中写一个词 */
	private static class Labelled extends Drawable {
		private final Drawable art;
		private final String word;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Labelled(Drawable art, String word) {
			this.art = art;
			this.word = word;
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			art.setBounds(b);
			art.draw(canvas);
			paint.setTextSize(b.height() * 0.45f);
			// The text is 45% of the height. Because ascent is negative, shifting the baseline by
			// half of ascent plus descent centers the glyphs vertically.
			canvas.drawText(word, b.exactCenterX(), b.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			// The size follows the art, so layouts measure the captioned image exactly like the
			// plain one.
			return art.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return art.getIntrinsicHeight();
		}

		@Override
		public void setAlpha(int alpha) {
			art.setAlpha(alpha);
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			art.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
