/*
 * A mutable 2D float vector: set and add change x and y in place, while subtract and angleBetween
 * return new values and leave their arguments unchanged.
 */
package com.elvitec.collagephoto;

public class Vec2 {

    private float x, y;

    public Vec2() {
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2(Vec2 other) {
        this(other.x, other.y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vec2 other) {
        set(other.x, other.y);
    }

    public void add(Vec2 other) {
        set(x + other.x, y + other.y);
    }

    public float length() {
        return (float) Math.hypot(x, y);
    }

    // a - b
    public static Vec2 subtract(Vec2 a, Vec2 b) {
        return new Vec2(a.x - b.x, a.y - b.y);
    }

    // the signed angle in radians that turns a onto b, within -pi..pi
    public static float angleBetween(Vec2 a, Vec2 b) {
        // With a = (1, 0) and b = (0, 1) the angle is pi/2 - 0 = pi/2. A difference of two atan2
        // results can approach ±2pi, which the wrap below brings back into range.
        double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
        if (angle > Math.PI) angle -= 2 * Math.PI;
        if (angle < -Math.PI) angle += 2 * Math.PI;
        return (float) angle;
    }
}
