/*
 * A SurfaceView whose onMeasure shrinks one side so it fits the offered space while keeping the
 * set width-to-height ratio. setAspectRatio stores the ratio and requests a new layout only when
 * it changes.
 */
package com.ellaza.android.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 相机预览视图(布局中的R.id.scanner_preview)，可按宽高比限制自身大小
 */
public class MScannerPreview extends SurfaceView {

    /** 不限制宽高比 */
    public static final double DONT_CARE = 0.0d;

    private double aspectRatio = DONT_CARE;

    public MScannerPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ratio 宽/高，DONT_CARE为不限制
     */
    public void setAspectRatio(double ratio) {
        if (this.aspectRatio != ratio) {
            this.aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero ratio or size falls back to default measuring, which also avoids dividing by
        // zero.
        if (this.aspectRatio == DONT_CARE || width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 在给定范围内取满足宽高比的最大尺寸
        if (width > height * this.aspectRatio) {
            width = (int) (height * this.aspectRatio + 0.5d);
        } else {
            height = (int) (width / this.aspectRatio + 0.5d);
        }
        setMeasuredDimension(width, height);
    }
}
