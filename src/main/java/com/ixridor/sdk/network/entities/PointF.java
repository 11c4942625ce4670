package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * A pair of floats, such as a latitude (x) and longitude (y).
 */
public class PointF implements Serializable {

    public float x;
    public float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "PointF(" + x + ", " + y + ")";
    }
}
