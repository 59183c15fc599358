/*
 * Moves a simulated car along a polyline by playing one linear TranslateAnimation per segment and
 * sampling it on each update call. setPoints must come before start, which copies the start and
 * end points, measures the remaining length and launches the first segment. Route vertices are
 * stored at one-tenth the scale of animated positions, so each vertex is multiplied by 10 before
 * it is measured or animated. update then steps from segment to segment and fills a
 * GuideAnimation; near a vertex it eases the heading toward the next segment over a short turn
 * time instead of snapping.
 */
package com.ellaza.android.navi;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 路径动画
 **/
final class PathAnimation {
    /**
     * Starts as true, so update returns false until start is called.
     */
    private boolean finished = true;    // 是否完成
    private boolean paused = false;    // 是否暂停
    /**
     * Total time in ms for the remaining path; each segment gets a share in proportion to its
     * length.
     */
    private long duration;                // 持续时间
    private final Transformation transformation = new Transformation();
    /**
     * Holds at most one translation at a time and is cleared before each segment.
     */
    private final AnimationSet animationSet = new AnimationSet(true);
    private ArrayList<Point> points;    // 路点集合
    /**
     * The animated position, in the x10 coordinate space.
     */
    private Point currentPoint;            // 当前点
    private int currentIndex;            // 当前点索引
    private int endIndex;                // 结束点索引
    private float totalLength;            // 总的路线长度
    private float speed;                // 当前速度
    private Point endPoint;                // 结束点
    /**
     * Used as a set of segment indexes whose turn has already begun, so a turn is not started
     * twice; the stored values are ignored.
     */
    private Hashtable<Integer, Integer> passedIndexes = new Hashtable<Integer, Integer>();
    private float angle;                // 角度
    private float targetAngle;            // 目标角度
    /**
     * Signed shortest rotation from angle to targetAngle, kept within ±180.
     */
    private float angleDelta;            // 角度差
    private long turnStartTime = -1;        // 路口动画的开始时间
    private float distanceAccum;
    // 路口动画的持续时间默认300毫秒
    private long turnDuration = 300;
    // 是否处于路口
    private boolean turning = false;
    /**
     * Distance in scaled units to the next vertex below which a turn begins.
     */
    private float turnThreshold = 15;

    /**
     * 构造器
     */
    public PathAnimation(float speed) {
        this.speed = speed;
    }

    final void setPoints(ArrayList<Point> _points) {
        points = _points;
    }

    /**
     * Vertex endIndex itself is replaced by endPoint; for example, currentIndex 2 and endIndex 5
     * measure current→p3→p4→end.
     */
    private void computeTotalLength() {
        totalLength = 0;
        Point lastPoint = new Point(currentPoint.x, currentPoint.y);
        for (int i = currentIndex + 1; i < endIndex; ++i) {
            Point nextPoint = points.get(i);
            nextPoint = new Point(nextPoint.x * 10, nextPoint.y * 10);
            totalLength += NaviController.distance(lastPoint, nextPoint, true);
            lastPoint = nextPoint;
        }
        totalLength += NaviController.distance(lastPoint, endPoint, true);
    }

    /**
     * Needs valid vertices at currentIndex and currentIndex+1, and a duration already set, because
     * startSegment splits it.
     */
    final void start(Point current, Point end, int currentIndex, int endIndex) {
        passedIndexes.clear();
        currentPoint = new Point(current.x, current.y);
        endPoint = new Point(end.x, end.y);
        this.currentIndex = currentIndex;
        this.endIndex = endIndex;
        // This local currentPoint is the route vertex, not the field copied just above.
        Point currentPoint = points.get(this.currentIndex);
        Point nextPoint = points.get(this.currentIndex + 1);
        angle = NaviController.toAngle(currentPoint.x, currentPoint.y, nextPoint.x, nextPoint.y);
        computeTotalLength();
        startSegment();
        finished = false;
        paused = false;
    }

    final void reset() {
        finished = true;
        paused = false;
        currentIndex = 0;
        animationSet.getAnimations().clear();
        passedIndexes.clear();
    }

    final void pause() {
        paused = true;
        animationSet.getAnimations().clear();
    }

    /**
     * Scales the duration by the share of path left, so speed stays the same: 8000 ms for 400
     * units with 100 units now left becomes 2000 ms.
     */
    final void resume() {
        if (paused) {
            final float oldTotalLength = totalLength;
            computeTotalLength();
            duration = Math.round(duration * totalLength / oldTotalLength);
            startSegment();
            paused = false;
        }
    }

    final void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Treats speed as units per second: 300 units at 30 gives 10000 ms. The current segment then
     * restarts from currentPoint.
     */
    final void setSpeed(float speed) {
        paused = true;
        animationSet.getAnimations().clear();
        computeTotalLength();
        this.speed = speed;
        duration = Math.round(1000.0f * totalLength / speed);
        startSegment();
        paused = false;
    }

    final boolean isStopped() {
        return finished | paused;
    }


    /**
     * Returns false once currentIndex reaches endIndex, which update treats as the end. The last
     * segment heads for endPoint instead of vertex endIndex.
     */
    private boolean startSegment() {
        if (currentIndex >= endIndex)
            return false;

        Point nextPoint;
        if (currentIndex + 1 == endIndex) {
            nextPoint = endPoint;
        } else {
            nextPoint = points.get(currentIndex + 1);
            nextPoint = new Point(nextPoint.x * 10, nextPoint.y * 10);
        }

        final int segmentLength = NaviController.distance(currentPoint, nextPoint, true);
        long duration = this.duration;
        if (totalLength != 0) {
            // The share is by length: a 100-unit segment of 400 units with 8000 ms gets 2000 ms.
            // When totalLength is 0, the whole duration is used.
            duration = (long) (segmentLength * this.duration / totalLength);
        }
        final TranslateAnimation translateAnimation = new TranslateAnimation(currentPoint.x, nextPoint.x, currentPoint.y, nextPoint.y);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);

        // Zero sizes suffice because these constructor arguments are absolute coordinates.
        translateAnimation.initialize(0, 0, 0, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        passedIndexes.remove(currentIndex);

        animationSet.getAnimations().clear();
        animationSet.addAnimation(translateAnimation);
        // startNow stamps the start at the current time, so the next getTransformation measures
        // from here.
        animationSet.startNow();

        return true;
    }

    final boolean update(long currentTime, GuideAnimation guideAnimation) {
        try {
            if (isStopped()) {
                return false;
            }

            // When a segment ends, the animation moves to the next vertex; past the last one it
            // marks itself finished and returns false.
            if (animationSet.hasEnded()) {
                passedIndexes.remove(currentIndex);
                ++currentIndex;
                finished = !startSegment();
                if (finished) {
                    return false;
                }
            }

            // Reads the position from the translation in the matrix; fillAfter keeps the end
            // position once the segment is over.
            animationSet.getTransformation(currentTime, transformation);
            final float[] matrix = new float[9];
            transformation.getMatrix().getValues(matrix);
            final int x = (int) matrix[Matrix.MTRANS_X];
            final int y = (int) matrix[Matrix.MTRANS_Y];
            currentPoint = new Point(x, y);
            guideAnimation.mGuidePoint = new Point(x, y);
            guideAnimation.mGuideIndex = currentIndex;
            guideAnimation.mSpeed = speed;

            // Headings use the unscaled vertices, whose direction is the same at either scale.
            Point currentPoint = points.get(currentIndex);
            Point nextPoint = points.get(currentIndex + 1);
            float angle = this.angle;
            // A turn is in progress: the angle moves by the elapsed fraction and wraps into [0,
            // 360). For example, 350 with a delta of 20 at the halfway point gives 360, which
            // becomes 0.
            if (turning) {
                final float deltaTime = (float) (currentTime - turnStartTime) / turnDuration;
                final boolean end = deltaTime >= 1;
                final float correctedDelta = Math.max(Math.min(deltaTime, 1.0f), 0.0f);
                if (!end) {
                    angle = (this.angle + correctedDelta * angleDelta);
                    if (angle < 0) {
                        angle += 360;
                    }
                    if (angle >= 360) {
                        angle -= 360;
                    }
                } else {
                    angle = targetAngle;
                    this.angle = targetAngle;
                    turning = false;
                }
            } else if (totalLength != 0) {
                // The heading snaps to the current segment only until this segment's turn has
                // begun.
                if (!passedIndexes.containsKey(currentIndex)) {
                    this.angle = NaviController.toAngle(currentPoint.x, currentPoint.y, nextPoint.x, nextPoint.y);
                    angle = this.angle;
                    // A turn is possible only when a vertex exists after the next one.
                    if (currentIndex + 2 <= endIndex) {
                        final int segmentLength = NaviController.distance(
                                guideAnimation.mGuidePoint,
                                new Point(nextPoint.x * 10, nextPoint.y * 10),
                                true);
                        if (segmentLength < turnThreshold) {
                            if (!turning) {
                                final Point turnPoint = points.get(currentIndex + 2);
                                targetAngle = NaviController.toAngle(nextPoint.x, nextPoint.y, turnPoint.x, turnPoint.y);
                                angleDelta = targetAngle - this.angle;
                                if (angleDelta == 0) {
                                    angleDelta = 0;
                                } else {
                                    float sign = angleDelta / Math.abs(angleDelta);
                                    // Takes the shorter way round: a target of 350 from 10 gives
                                    // 340, which becomes -20.
                                    if (Math.abs(angleDelta) > 180) {
                                        angleDelta = sign * (Math.abs(angleDelta) - 360);
                                    }
                                }
                                if (angleDelta != 0) {
                                    passedIndexes.put(currentIndex, 0);
                                    turning = true;
                                    turnStartTime = currentTime;
                                    Point nextNextPoint;
                                    if (currentIndex + 2 == endIndex) {
                                        nextNextPoint = endPoint;
                                    } else {
                                        nextNextPoint = new Point(turnPoint.x * 10, turnPoint.y * 10);
                                    }
                                    // The turn covers the rest of this segment and part of the
                                    // next: twice segmentLength if the next segment is longer than
                                    // the threshold, otherwise segmentLength plus two-thirds of
                                    // the next.
                                    float nextLength = NaviController.distance(nextPoint.x * 10, nextPoint.y * 10, nextNextPoint.x, nextNextPoint.y, true);
                                    distanceAccum = segmentLength;
                                    if (nextLength > turnThreshold) {
                                        distanceAccum += segmentLength;
                                    } else {
                                        distanceAccum += 2 * nextLength / 3;
                                    }
                                    // Converted to time in the same proportion as segments: 20
                                    // units of 400 with 8000 ms gives 400 ms.
                                    turnDuration = duration * (long) distanceAccum / (long) totalLength;
                                }
                            }
                        }
                    }
                }
            }
            guideAnimation.mGuideAngle = angle;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    final void setTurnThreshold(int turnThreshold) {
        this.turnThreshold = turnThreshold;
    }

    /**
     * Output of update: the sampled position in scaled space, the current segment index, the speed
     * and the heading.
     */
    public static class GuideAnimation {
        public float mGuideAngle;
        public Point mGuidePoint;
        public int mGuideIndex;
        public float mSpeed;
    }
}
