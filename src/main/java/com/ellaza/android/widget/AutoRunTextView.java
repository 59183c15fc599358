/*
 * A single-line text view that scrolls its text left one pixel per frame when the text is wider
 * than the view. It draws a gap and a trailing copy, and pauses two seconds at each loop start.
 * onSizeChanged and onTextChanged call initParam, which measures the text and decides whether to
 * scroll. onDraw advances the offset and calls invalidate for the next frame. Scrolling can be
 * stopped, resumed or held by touch.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AutoRunTextView extends TextView {

	/**
	 * Shared by every instance; delayed resumes run on the looper of the thread that created it.
	 */
	private static Handler uiThreadHandler = new Handler();
	private static final int SCROLL_PAUSE_TIME = 2000;
	boolean isPauseMarquee = false;
	/**
	 * 滚动的长度
	 */
	private int mDy = 0;
	private int mTextHeight;
	private int mTextWidth;
	private Rect mTextBounds = new Rect();
	private int mCWidth;
	private int mCHeight;
	private String mText;
	private TextPaint mTextPaint;
	private boolean isMarquee = false;
	private boolean canMarquee = false;
	private int mMarqueeLength;
	private int mSpaceLength;
	private int drawY = 0;

	public AutoRunTextView(Context context) {
		super(context);
		this.setSingleLine();
	}

	public AutoRunTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setSingleLine();

	}

	public AutoRunTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setSingleLine();

	}

	@Override
	public void onDraw(Canvas canvas) {

		int paddingLeft = this.getCompoundPaddingLeft();
		int paddingTop = this.getCompoundPaddingTop();
		int paddingRight = this.getCompoundPaddingRight();
		int paddingBottom = this.getCompoundPaddingBottom();
		Rect mClipRect = new Rect(paddingLeft, paddingTop, mCWidth
				- paddingRight, mCHeight - paddingBottom);
		canvas.clipRect(mClipRect);
		if (isMarquee) {
			canvas.drawText(mText, paddingLeft - mDy, drawY, mTextPaint);
			// 字符串横向长度大于控件的宽度
			if (mDy > mTextWidth + mSpaceLength - mCWidth) {
				canvas.drawText(mText, mTextWidth + mSpaceLength - mDy, drawY,
						mTextPaint);
			}
			if (canMarquee) {
				// 当一个循环结束时
				if (mDy == 0) {
					pauseMarquee();
				} else if (mDy > mTextWidth + mSpaceLength - paddingLeft) {
					mDy -= mTextWidth + mSpaceLength - paddingLeft;
					pauseMarquee();
				} else {
					mDy++;
					invalidate();
				}
			}
		}
		// 字符串的横向长度没有控件的宽度大
		else {
			if (mCWidth - mTextWidth > 0) {
				// Short text is centred: a 200 px view with 120 px text draws at x = 40.
				canvas.drawText(mText, Math.abs(mCWidth - mTextWidth) / 2,
						drawY, mTextPaint);
			} else {
				canvas.drawText(mText, paddingLeft, drawY, mTextPaint);
			}
		}
	}

	/**
	 * 主要是一个循环结束停顿下。
	 */
	public void pauseMarquee() {
		// The flag keeps repeated draws during the pause from posting more than one resume.
		if (!isPauseMarquee) {
			isPauseMarquee = true;
			uiThreadHandler.postDelayed(new Runnable() {
				public void run() {
					mDy++;
					isPauseMarquee = false;
					invalidate();
				}
			}, SCROLL_PAUSE_TIME);
		}
	}

	/**
	 * 开始滚动(文字比控件宽时)。
	 */
	public void startMarquee() {
		canMarquee = isMarquee;
		invalidate();
	}

	/**
	 * 停止滚动, 停在当前位置。
	 */
	public void stopMarquee() {
		canMarquee = false;
	}

	/**
	 * 行高与所在广告条的高度一致, 文字在其中垂直居中。
	 */
	public void setParentHeight(int height) {
		setMinHeight(height);
	}

	/**
	 * 重置滚动位置。
	 */
	public void reset() {
		mDy = 0;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// 控件尺寸确定之前不初始化参数
		if (mCWidth != 0 && mCHeight != 0) {
			mText = getText().toString();
			initParam(false);
		}
	}

	/**
	 * 初始化参数
	 * 
	 * @param: isCompareTextPaint
	 *             用于设置字体大小时的判断
	 */
	private void initParam(boolean isCompareTextPaint) {
		// With the compare flag set, the text is re-measured only if the view now returns a
		// different paint object.
		if (!isCompareTextPaint || !mTextPaint.equals(getPaint())) {
			mTextPaint = getPaint();
			mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds); // 对字符串进行重新测量
			mTextHeight = mTextBounds.bottom - mTextBounds.top;
			mTextWidth = mTextBounds.right - mTextBounds.left;
			// 设置Y方向上居中
			drawY = mTextHeight + (mCHeight - mTextHeight) / 2 - 2;
			mMarqueeLength = mTextWidth - mCWidth;
			// The gap between the text and its trailing copy is the measured width of a fixed
			// four-character string.
			mSpaceLength = (int) (mTextPaint.measureText("四个汉字"));
			// 如果字符串的横向长度大于控件的宽度，则执行滚动
			if (mMarqueeLength > 0) {
				isMarquee = true;
				canMarquee = true;
			}
			// 如果字符串的横向长度没有控件的宽度大，则不执行滚动
			else {
				isMarquee = false;
				canMarquee = false;
			}
			// Each re-measure restarts scrolling from offset zero.
			reset();
		}
	}

	/**
	 * 设置文本的颜色时同时更新画笔的颜色
	 */
	@Override
	public void setTextColor(int color) {
		if (mTextPaint != null) {
			mTextPaint.setColor(color);
		}
		super.setTextColor(color);
	}

	/**
	 * 设置文本的大小时判断下和原来的textsize是否相同，如果相同则只在画笔改变时重新初始化参数
	 */
	@Override
	public void setTextSize(float size) {
		// Nothing is re-measured until onSizeChanged has set the paint.
		boolean isTextPaintNull = mTextPaint != null ? true : false;
		float oldTextSize = isTextPaintNull ? mTextPaint.getTextSize() : 0;
		super.setTextSize(size);
		if (isTextPaintNull) {
			if (oldTextSize != size) {
				initParam(false);
			} else {
				initParam(true);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCWidth = w;
		mCHeight = h;
		mText = getText().toString();
		mTextPaint = getPaint();
		mTextPaint.setColor(getCurrentTextColor());
		initParam(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean re = super.onTouchEvent(event);
		if (isMarquee) {
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: // 按下
				canMarquee = false;
				break;

			case MotionEvent.ACTION_UP: // 抬起
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				canMarquee = true;
				invalidate();
				break;
			default:
				break;
			}
			// While scrolling, touch events are consumed. Pressing holds the text, and release or
			// cancel resumes it.
			return true;
		}
		return re;
	}

}
