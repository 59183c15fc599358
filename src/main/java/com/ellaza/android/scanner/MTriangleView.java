/*
 * Draws a radar that places points of interest around a centre position and reports which ones lie
 * in a 90-degree sector that turns with the heading. setCenter clears all layout state. setPois
 * then runs layoutPois, which picks one of eight zoom levels, keeps the points inside the ring
 * sorted by distance, and calls updateHeading. updateHeading caches, for each whole-degree
 * heading, which candidates are in the sector and tells the MResultListener when the visible list
 * changes. onDraw and onTouchEvent both read that cache for the current heading. While there are
 * no points, onDraw animates a sweep instead.
 */
package com.ellaza.android.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellaza.android.MPoiObject;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class MTriangleView extends View implements MRotateListener {
    /**
     * Read only by the constructor to scale every pixel size from a 480 base, so it must be set
     * before the view is created.
     */
    public static int SCREEN_WIDTH = 480;
    /**
     * RANGES and SCALES are paired by scaleIndex 0 to 7; toX and toY divide by RANGES, so a higher
     * index zooms in, while SCALES supplies the ring labels.
     */
    private static int[] RANGES = {10000, 7500, 5000, 2500, 1000, 500, 250, 100};
    private static int[] SCALES = {6000, 4500, 3000, 1500, 600, 300, 150, 60};
    private int scaleIndex = 0;
    private Paint sectorPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Paint highlightPaint = new Paint();
    private Paint ringPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint labelPaint = new Paint();
    private Paint nearbyPaint = new Paint();
    private Paint selectedPaint = new Paint();
    private Paint activePaint = new Paint();
    /**
     * Draws the sector as the top quarter of the circle, matching the 45 to 135 degree window that
     * updateHeading treats as visible.
     */
    private int startAngle = -45;
    private int sweepAngle = -90;
    private int radius = 180;
    /**
     * -1 until the first rotation arrives; also the key into slotsByHeading for the current frame.
     */
    private int heading = -1;
    private int margin = 80;
    private int smallTextSize = 20;
    private int compassTextSize = 25;
    private int labelTextSize = 18;
    private int markerRadius = 14;
    private int dotRadius = 10;
    private int labelOffset = 6;
    private Paint gradientPaint = new Paint(1);
    private Shader sweepShader = null;
    private Matrix rotateMatrix = new Matrix();
    private float rotationAngle = 0.0f;
    /**
     * Coordinates are stored as given by setCenter, with x as longitude and y as latitude.
     */
    private int centerLat = -1;
    private int centerLon = -1;
    /**
     * Points inside the ring, sorted nearest first; ItemState.candidateIndex refers into this
     * list.
     */
    private Vector<PoiAngle> candidates = new Vector<>();
    /**
     * Per-heading lists that parallel candidates; they must be cleared whenever candidates are
     * rebuilt, since the indices would no longer match.
     */
    private Hashtable<Integer, Vector<ItemState>> slotsByHeading = new Hashtable<>();
    private Vector<MPoiObject> visiblePois = new Vector<>();
    private int viewWidth = 0;
    private int viewHeight = 0;
    private MResultListener resultListener = null;
    private Vector<MPoiObject> pois = null;
    /**
     * Index into the slot list for the current heading, not into pois; -1 means no highlight.
     */
    private int highlightedIndex = -1;
    private MPoiObject selectedPoi = null;
    private RectF arcBounds = null;

    private boolean isPoiListEmpty() {
        Vector<MPoiObject> vector = this.pois;
        return vector == null || vector.isEmpty();
    }

    public MTriangleView(Context context) {
        this(context, null);
    }

    public MTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every size scales by SCREEN_WIDTH/480 with integer division, e.g. at 720 the radius is
        // 270, the margin 120, and the view 270*2+4+120 = 664 pixels square.
        this.radius = (this.radius * SCREEN_WIDTH) / 480;
        this.margin = (this.margin * SCREEN_WIDTH) / 480;
        this.smallTextSize = (this.smallTextSize * SCREEN_WIDTH) / 480;
        this.compassTextSize = (this.compassTextSize * SCREEN_WIDTH) / 480;
        this.labelTextSize = (this.labelTextSize * SCREEN_WIDTH) / 480;
        this.markerRadius = (this.markerRadius * SCREEN_WIDTH) / 480;
        this.dotRadius = (this.dotRadius * SCREEN_WIDTH) / 480;
        this.labelOffset = (this.labelOffset * SCREEN_WIDTH) / 480;
        this.viewWidth = this.radius * 2 + 4 + this.margin;
        this.viewHeight = this.radius * 2 + 4 + this.margin;
        this.sectorPaint.setARGB(80, 0, 70, 245);
        this.sectorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.highlightPaint.setARGB(80, 255, 255, 255);
        this.highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.backgroundPaint.setARGB(100, 52, 76, 76);
        this.backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.ringPaint.setStrokeWidth(3.0f);
        this.ringPaint.setARGB(80, 255, 255, 255);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setAntiAlias(true);
        this.borderPaint.setStrokeWidth(5.0f);
        this.borderPaint.setARGB(80, 255, 255, 255);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        // Square around the radar circle; its centre, margin/2+2+radius, equals viewWidth/2, so
        // the sector lines up with the circles.
        this.arcBounds = new RectF(this.margin / 2 + 2, this.margin / 2 + 2, (this.radius * 2) + 2 + (this.margin / 2), (this.radius * 2) + 2 + (this.margin / 2));
        this.pois = new Vector<>();
        this.labelPaint.setStrokeWidth(2.0f);
        this.labelPaint.setStyle(Paint.Style.STROKE);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setColor(Color.WHITE);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint.setTextSize(this.labelTextSize);
        this.nearbyPaint.setStrokeWidth(2.0f);
        this.nearbyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.nearbyPaint.setAntiAlias(true);
        this.nearbyPaint.setColor(Color.YELLOW);
        this.nearbyPaint.setTextAlign(Paint.Align.CENTER);
        this.nearbyPaint.setTextSize(this.labelTextSize);
        this.nearbyPaint.setAlpha(80);
        this.selectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.selectedPaint.setAntiAlias(true);
        this.selectedPaint.setColor(Color.RED);
        this.selectedPaint.setTextAlign(Paint.Align.CENTER);
        this.selectedPaint.setAlpha(90);
        this.activePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.activePaint.setAntiAlias(true);
        this.activePaint.setColor(Color.GREEN);
        this.activePaint.setTextAlign(Paint.Align.CENTER);
        this.activePaint.setAlpha(90);
        setTag("MAPVAR_SCANNER_ANGLE_VIEW");
        float px = this.viewWidth / 2;
        float py = this.viewHeight / 2;
        // Centred on the view; onDraw rotates it through its local matrix to animate the sweep.
        this.sweepShader = new SweepGradient(px, py, 0, Color.GREEN);
        this.gradientPaint.setShader(this.sweepShader);
        this.gradientPaint.setAlpha(80);
    }

    public void setOnResultListener(MResultListener l) {
        this.resultListener = l;
    }

    /**
     * Only a non-empty list is laid out; null or empty leaves the view in its sweep animation.
     */
    final void setPois(Vector<MPoiObject> list) {
        this.pois = list;
        Vector<MPoiObject> vector = this.pois;
        if (vector != null && !vector.isEmpty()) {
            layoutPois(this.pois);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }

    /**
     * The longitude difference is reduced modulo 36000000 into the ±18000000 range, then scaled by
     * 300/RANGES[scaleIndex] and shifted to the centre; e.g. at index 0 with radius 180 and margin
     * 80, a difference of 5000 gives 150+180+40+2 = 372.
     */
    public int toX(int lon) {
        int distance = (lon - this.centerLon) % 36000000;
        if (distance > 18000000) {
            distance -= 36000000;
        } else if (distance < -18000000) {
            distance += 36000000;
        }
        return ((distance * 300 / RANGES[this.scaleIndex]) + this.radius + (this.margin / 2)) + 2;
    }

    /**
     * Same scaling as toX without the wrap, subtracted so that a larger latitude moves up the
     * screen.
     */
    public int toY(int lat) {
        int distance = (lat - this.centerLat) % 36000000;
        return ((this.radius - ((distance * 300) / RANGES[this.scaleIndex])) + (this.margin / 2)) + 2;
    }

    final Point getCenter() {
        return new Point(this.centerLon, this.centerLat);
    }

    /**
     * Drops the points and every derived list, so the radar goes back to sweeping until setPois;
     * the listener hears of an empty result only if something was visible before.
     */
    final void setCenter(Point p) {
        this.centerLon = p.x;
        this.centerLat = p.y;
        this.pois = null;
        this.slotsByHeading.clear();
        this.candidates = null;
        this.candidates = new Vector<>();
        this.highlightedIndex = -1;
        if (!this.visiblePois.isEmpty()) {
            this.visiblePois.clear();
            if (this.resultListener != null) {
                this.resultListener.onResultChanged(this.visiblePois);
            }
            invalidate();
        }
    }

    /**
     * Runs in two passes: the first finds the zoom from the farthest point, and the second keeps
     * only points that fit at that zoom.
     */
    private synchronized void layoutPois(Vector<MPoiObject> poiList) {
        int max = -1;
        this.slotsByHeading.clear();
        this.candidates = null;
        this.candidates = new Vector<>();
        if (poiList != null) {
            if (!poiList.isEmpty()) {
                int count = poiList.size();
                MPoiObject poi = null;
                this.scaleIndex = 0;
                int index = 0;
                // find the farthest point of interest
                for (int i = 0; i < count; i++) {
                    poi = this.pois.elementAt(i);
                    // The +10 is added to every distance, both here and in the filter below.
                    int distance = distance(toX(poi.getLon()), toY(poi.getLat()), this.viewWidth / 2, this.viewHeight / 2) + 10;
                    if (distance > max) {
                        max = distance;
                        index = i;
                    }
                }
                // zoom in until the farthest point reaches the radar edge
                if (max != -1) {
                    // Stops at the first scale where the farthest POI reaches the radar edge, or
                    // after the last table entry. If it passed the edge, or ran past the last
                    // entry, scaleIndex is brought back one step.
                    while (max < this.radius) {
                        // E.g. with radius 180 and a farthest point at 110+10 pixels at index 0:
                        // index 1 gives about 147+10, index 2 gives 220+10, which is past the
                        // edge, so the index settles at 1.
                        this.scaleIndex++;
                        if (this.scaleIndex > 7) {
                            break;
                        }
                        poi = this.pois.elementAt(index);
                        max = distance(toX(poi.getLon()), toY(poi.getLat()), this.viewWidth / 2, this.viewHeight / 2) + 10;
                    }
                    if (this.scaleIndex > 7 || (this.scaleIndex > 0 && max > this.radius)) {
                        this.scaleIndex--;
                    }
                }
                for (int i2 = 0; i2 < count; i2++) {
                    poi = this.pois.elementAt(i2);
                    int x = toX(poi.getLon());
                    int y = toY(poi.getLat());
                    int distance2 = distance(x, y, this.viewWidth / 2, this.viewHeight / 2) + 10;
                    // Keeps points between 20 and radius, counting the +10, so points that would
                    // fall on the centre are left out.
                    if (distance2 <= this.radius && distance2 >= 20) {
                        PoiAngle poiAngle = new PoiAngle();
                        poiAngle.poiIndex = i2;
                        poiAngle.distance = distance2;
                        poiAngle.location = new Point(x, y);
                        this.candidates.add(poiAngle);
                    }
                }
                // Nearest first, via PoiAngle.compareTo, so slot order and the drawn numbers
                // follow distance.
                Collections.sort(this.candidates);
                // The cache was just cleared, so this builds a fresh entry for the current
                // heading.
                updateHeading(this.heading);
            }
        }
    }

    private void updateHeading(int heading) {
        if (this.candidates != null) {
            if (!this.candidates.isEmpty()) {
                // Builds each heading's list once; e.g. a point straight up has toAngle 90: at
                // heading 30 it lies at 60 and is visible, at heading 100 it lies at -10+360 = 350
                // and is hidden.
                if (!this.slotsByHeading.containsKey(Integer.valueOf(heading))) {
                    int count = this.candidates.size();
                    Vector<ItemState> slots = new Vector<>();
                    for (int i = 0; i < count; i++) {
                        PoiAngle poiAngle = this.candidates.get(i);
                        Point p = poiAngle.location;
                        float direction = toAngle(this.viewWidth / 2, this.viewHeight / 2, p.x, p.y) - heading;
                        if (direction < 0.0f) {
                            direction += 360.0f;
                        }
                        ItemState slot = new ItemState(i, false);
                        if (direction > 45.0f && direction < 135.0f) {
                            slot.visible = true;
                        }
                        slots.add(slot);
                    }
                    this.slotsByHeading.put(Integer.valueOf(heading), slots);
                }
                // On a new heading the listener is told before the heading is stored, and the
                // highlight is reset because it indexed the old heading's slots.
                if (this.heading != heading) {
                    notifyResultChanged(heading);
                    this.heading = heading;
                    this.highlightedIndex = -1;
                    invalidate();
                    return;
                }
                // For an unchanged heading the listener is only re-notified while nothing is
                // visible, as after a new layout.
                if (this.visiblePois.isEmpty()) {
                    notifyResultChanged(heading);
                    invalidate();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Maps visible slots to candidates and then to pois, and calls the listener only when the list
     * differs element by element from the last one sent.
     */
    private void notifyResultChanged(int heading) {
        ItemState slot;
        if (this.resultListener != null) {
            Vector<ItemState> slots = this.slotsByHeading.get(Integer.valueOf(heading));
            Vector<MPoiObject> currentPois = new Vector<>();
            if (slots != null && !slots.isEmpty()) {
                int count = slots.size();
                for (int i = 0; i < count; i++) {
                    slot = slots.get(i);
                    if (slot.visible) {
                        PoiAngle poiAngle = this.candidates.get(slot.candidateIndex);
                        currentPois.add(this.pois.get(poiAngle.poiIndex));
                    }
                }
            }
            if (!this.visiblePois.equals(currentPois)) {
                this.visiblePois = currentPois;
                this.resultListener.onResultChanged(currentPois);
            }
        }
    }

    private static String formatNumber(int value) {
        return new StringBuilder(String.valueOf(value)).toString();
    }

    /**
     * Rotates the canvas by the heading around the centre, so dots stored at unrotated layout
     * positions appear turned with the heading.
     */
    private void drawDot(Canvas canvas, float x, float y, float size, float angle, Paint paint) {
        canvas.save();
        canvas.rotate(angle, this.viewWidth / 2, this.viewHeight / 2);
        canvas.drawCircle(x, y, size, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.arcBounds != null) {
            // While there are no points, each frame turns the sweep by 3 degrees and invalidate
            // schedules the next frame, so the animation keeps running.
            if (isPoiListEmpty()) {
                Paint sweepPaint = this.gradientPaint;
                float px = this.viewWidth / 2;
                float py = this.viewHeight / 2;
                this.rotateMatrix.setRotate(this.rotationAngle, px, py);
                this.sweepShader.setLocalMatrix(this.rotateMatrix);
                this.rotationAngle += 3.0f;
                if (this.rotationAngle >= 360.0f) {
                    this.rotationAngle = 0.0f;
                }
                invalidate();
                canvas.drawCircle(px, py, this.radius, sweepPaint);
            }
            canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, this.radius, this.backgroundPaint);
            canvas.drawArc(this.arcBounds, this.startAngle, this.sweepAngle, true, this.sectorPaint);
            canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, this.radius, this.borderPaint);
            // Inner rings at one and two thirds of the radius.
            for (int radius = 1; radius < 3; radius++) {
                canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, (this.radius * radius) / 3, this.ringPaint);
            }
            if (!isPoiListEmpty() && this.slotsByHeading.containsKey(Integer.valueOf(this.heading))) {
                Paint gap = new Paint();
                gap.setColor(Color.GRAY);
                gap.setTextSize(this.smallTextSize);
                gap.setTextAlign(Paint.Align.CENTER);
                gap.setAlpha(80);
                // E.g. at index 0 with radius 180, the scale is 6000 and the labels 2000, 4000 and
                // 6000 sit at 1/6, 1/2 and 5/6 of the radius.
                int scale = SCALES[this.scaleIndex] * this.radius / 180;
                canvas.drawText(formatNumber(scale / 3), (this.viewWidth / 2) + (this.radius / 6), (this.viewHeight / 2) + 5, gap);
                canvas.drawText(formatNumber((scale * 2) / 3), (this.viewWidth / 2) + (this.radius / 2), (this.viewHeight / 2) + 5, gap);
                canvas.drawText(formatNumber(scale), (this.viewWidth / 2) + ((this.radius * 5) / 6), (this.viewHeight / 2) + 5, gap);
                Vector<ItemState> slots = this.slotsByHeading.get(Integer.valueOf(this.heading));
                int count = 0;
                Matrix matrix = new Matrix();
                matrix.setRotate(this.heading, this.viewWidth / 2, this.viewHeight / 2);
                int size = slots.size();
                for (int i = 0; i < size; i++) {
                    ItemState slot = slots.get(i);
                    PoiAngle poiAngle = this.candidates.get(slot.candidateIndex);
                    if (slot.visible) {
                        // Only visible slots are numbered, so the numbers 1, 2 and so on match the
                        // order of the list sent to the listener.
                        count++;
                        if (i == this.highlightedIndex) {
                            drawDot(canvas, poiAngle.location.x, poiAngle.location.y, this.markerRadius, this.heading, this.selectedPaint);
                        } else {
                            drawDot(canvas, poiAngle.location.x, poiAngle.location.y, this.markerRadius, this.heading, this.activePaint);
                        }
                        drawDot(canvas, poiAngle.location.x, poiAngle.location.y, this.markerRadius, this.heading, this.labelPaint);
                        // Text is placed by mapping the point through the heading matrix rather
                        // than by rotating the canvas, so the number sits on its dot but stays
                        // upright.
                        float[] src = {poiAngle.location.x, poiAngle.location.y};
                        float[] dst = new float[2];
                        matrix.mapPoints(dst, src);
                        canvas.drawText(new StringBuilder().append(count).toString(), dst[0], dst[1] + this.labelOffset, this.labelPaint);
                    } else {
                        drawDot(canvas, poiAngle.location.x, poiAngle.location.y, this.dotRadius, this.heading, this.nearbyPaint);
                    }
                }
            }
            // The compass letters turn with the heading around the centre.
            float angle = this.heading;
            Paint compassPaint = new Paint();
            compassPaint.setColor(Color.RED);
            compassPaint.setTextSize(this.compassTextSize);
            compassPaint.setTextAlign(Paint.Align.CENTER);
            compassPaint.setAlpha(80);
            canvas.save();
            canvas.rotate(angle, this.viewWidth / 2, this.viewHeight / 2);
            canvas.drawText("E", (this.viewWidth - (this.margin / 2)) + 12, (this.viewHeight / 2) + 10, compassPaint);
            canvas.drawText("S", this.viewWidth / 2, (this.viewHeight - (this.margin / 2)) + 20, compassPaint);
            canvas.drawText("W", (this.margin / 2) - 12, (this.viewHeight / 2) + 10, compassPaint);
            canvas.drawText("N", this.viewWidth / 2, (this.margin / 2) - 2, compassPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Approximates straight-line distance without a square root; e.g. (0,0) to (30,40): 40 < 90 so
     * (280+120)/8 = 50, while a 40 by 10 gap gives (320+10)/8 = 41.
     */
    public static int distance(long alon, long alat, long blon, long blat) {
        int x = (int) Math.abs(alat - blat);
        int y = (int) Math.abs(alon - blon);
        int maxD = Math.max(x, y);
        int minD = Math.min(x, y);
        return maxD >= minD * 3 ? ((maxD * 8) + minD) / 8 : ((maxD * 7) + (minD * 4)) / 8;
    }

    /**
     * Returns degrees counterclockwise from the positive x axis with screen y pointing down; e.g.
     * from (0,0) to (10,-10) gives 45, a point directly below gives 270, and one directly above or
     * at the same spot gives 90.
     */
    public static float toAngle(float srcx, float srcy, float dstx, float dsty) {
        if (srcx != dstx) {
            double dx = Math.abs(srcx - dstx);
            double dy = Math.abs(srcy - dsty);
            if (dstx >= srcx) {
                if (dsty < srcy) {
                    return (float) ((Math.atan(dy / dx) / Math.PI) * 180.0d);
                }
                return (float) (360.0d - ((Math.atan(dy / dx) / Math.PI) * 180.0d));
            } else if (dsty < srcy) {
                return (float) (180.0d - ((Math.atan(dy / dx) / Math.PI) * 180.0d));
            } else {
                return (float) (((Math.atan(dy / dx) / Math.PI) * 180.0d) + 180.0d);
            }
        } else if (dsty > srcy) {
            return 270.0f;
        } else {
            return 90.0f;
        }
    }

    @Override
    public void onRotateChanged(float angle) {
        // The float is truncated, so the cache holds at most one entry per whole degree; rotations
        // are ignored while there are no points.
        if (!isPoiListEmpty()) {
            updateHeading((int) angle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once a listener and points exist, every event is consumed.
        if (this.resultListener == null || isPoiListEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            // Tests each visible slot's rotated position against a square of half-width
            // markerRadius; the first hit in slot order wins and is stored as both highlight and
            // selection.
            case 0:
                int touchx = (int) event.getX();
                int touchy = (int) event.getY();
                this.selectedPoi = null;
                if (this.slotsByHeading.containsKey(Integer.valueOf(this.heading))) {
                    Vector<ItemState> slots = this.slotsByHeading.get(Integer.valueOf(this.heading));
                    int size = slots.size();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(this.heading, this.viewWidth / 2, this.viewHeight / 2);
                    this.highlightedIndex = -1;
                    int i = 0;
                    while (true) {
                        if (i >= size) {
                            break;
                        }
                        ItemState slot = slots.get(i);
                        if (slot.visible) {
                            PoiAngle poiAngle = this.candidates.get(slot.candidateIndex);
                            float[] src = {poiAngle.location.x, poiAngle.location.y};
                            float[] dst = new float[2];
                            matrix.mapPoints(dst, src);
                            int x = (int) dst[0];
                            int y = (int) dst[1];
                            Rect hotRect = new Rect(x - this.markerRadius, y - this.markerRadius, this.markerRadius + x, this.markerRadius + y);
                            if (hotRect.contains(touchx, touchy)) {
                                this.highlightedIndex = i;
                                this.selectedPoi = this.pois.get(poiAngle.poiIndex);
                                break;
                            }
                        }
                        i++;
                    }
                }
                break;
            case 1:
                // Reports the selection from the earlier hit test without clearing it.
                if (this.selectedPoi != null) {
                    this.resultListener.onTapToItem(this.selectedPoi);
                    break;
                }
                break;
        }
        // Redraws after every event so the highlight follows the selection.
        invalidate();
        return true;
    }

    /**
     * One entry per candidate for a given heading: candidateIndex points into candidates, and
     * visible is set by updateHeading.
     */
    private class ItemState {
        public int candidateIndex;
        public boolean visible;

        public ItemState(int i, boolean b) {
            this.candidateIndex = -1;
            this.visible = false;
            this.candidateIndex = i;
            this.visible = false;
        }
    }

    /**
     * Orders by ascending distance; stored distances lie between 20 and radius, so the subtraction
     * cannot overflow.
     */
    private class PoiAngle implements Comparable {
        public Point location;
        public int distance = 999999;
        public int poiIndex = -1;

        private PoiAngle() {
        }

        @Override
        public int compareTo(Object o) {
            return this.distance - ((PoiAngle) o).distance;
        }
    }
}
