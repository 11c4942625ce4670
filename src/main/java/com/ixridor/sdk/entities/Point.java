/*
 * Gives a screen position value semantics: it can be copied, compared by its coordinates, hashed,
 * and written to or read from a Parcel as two ints, x before y.
 */
package com.ixridor.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Mutable x and y position on screen, in pixels. Parcelable and Serializable, like Dimen, so it
 * travels in Bundles either way.
 */
public class Point implements Parcelable, Serializable {

    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * src must not be null; the copy is a separate object, so later changes to one leave the other
     * as it was.
     */
    public Point(Point src) {
        this.x = src.x;
        this.y = src.y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Compares against raw coordinates without building a Point first.
     */
    public final boolean equals(int x, int y) {
        return this.x == x && this.y == y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass is never equal to a plain Point,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Point p = (Point) o;
        return x == p.x && y == p.y;
    }

    @Override
    public int hashCode() {
        // For example, (1, 2) hashes to 33, and so does (0, 33); such clashes are allowed because
        // equals still tells them apart.
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "Point(" + x + ", " + y + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(x);
        out.writeInt(y);
    }

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        public Point createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt becomes x, matching the
            // order writeToParcel uses.
            return new Point(in.readInt(), in.readInt());
        }

        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
