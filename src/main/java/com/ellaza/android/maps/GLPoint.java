package com.ellaza.android.maps;

/**
 * A Point holds two integer coordinates
 */
public class GLPoint {
    public int x;
    public int y;

    public GLPoint() {
    }

    public GLPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the coordinates, so later changes to src do not affect this point.
     */
    public GLPoint(GLPoint src) {this.x = src.x; this.y = src.y; }

    /**
     * Set the point's x and y coordinates
     */
    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Negate the point's coordinates
     */
    public final void negate() {
        x = -x;
        y = -y;
    }

    /**
     * Offset the point's coordinates by dx, dy
     */
    public final void offset(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Returns true if the point's coordinates equal (x,y)
     */
    public final boolean equals(int x, int y) {
        return this.x == x && this.y == y;
    }

    /**
     * Return true if o is a Point with the same x,y coordinates as this
     * point.
     */
    @Override
    public boolean equals(Object o) {
        // Only GLPoint instances, including subclasses, can be equal. An android.graphics.Point
        // never is.
        if (o instanceof GLPoint) {
            GLPoint p = (GLPoint) o;
            return this.x == p.x && this.y == p.y;
        }
        return false;
    }

    /**
     * Return a hashcode computed from x and y
     */
    @Override
    public int hashCode() {
        // Matches equals. The product may overflow and wrap, which still yields a usable hash.
        return this.x*32713+this.y;
    }

    /**
     * Return a string representation of the point itself.
     */
    @Override
    public String toString() {
        return "GLPoint(" + x + ", " + y + ")";
    }
}
