package com.ixridor.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Structure of size in screen.
 */
public class Dimen implements Parcelable, Serializable {
    /**
     * Width value.
     */
    public int width;
    /**
     * Height value.
     */
    public int height;

    /**
     * Create a new dimension of (0,0)
     */
    public Dimen() {
    }

    /**
     * Create a new dimension with the specified values
     */
    public Dimen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copy another dimension.
     */
    public Dimen(Dimen src) {
        // A null src throws NullPointerException.
        this.width = src.width;
        this.height = src.height;
    }

    /**
     * Set the width and height
     */
    public void set(int x, int y) {
        this.width = x;
        this.height = y;
    }

    /**
     * Negate both values: width = -width, height = -height.
     */
    public final void negate() {
        // Integer.MIN_VALUE stays negative after negation, because int negation wraps.
        width = -width;
        height = -height;
    }

    /**
     * Modifies the width and height by the specified values.
     */
    public final void offset(int dx, int dy) {
        // Sums wrap silently on int overflow.
        width += dx;
        height += dy;
    }

    /**
     * Returns true if width and height are both 0.
     */
    public final boolean isZero() {
        return width == 0 && height == 0;
    }

    /**
     * Compares width and height with the given values.
     */
    public final boolean equals(int x, int y) {
        return width == x && height == y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a plain Dimen.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Dimen point = (Dimen) o;

        if (width != point.width) {
            return false;
        }
        if (height != point.height) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    /**
     * Returns a string of the form "Dimen(width, height)".
     */
    @Override
    public String toString() {
        return "Dimen(" + width + ", " + height + ")";
    }

    @Override
    public int describeContents() {
        // Returns 0 because only two ints are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match readFromParcel: width first, then height.
        out.writeInt(width);
        out.writeInt(height);
    }

    public static final Creator<Dimen> CREATOR =
            new Creator<Dimen>() {
                @Override
                public Dimen createFromParcel(Parcel in) {
                    final Dimen r = new Dimen();
                    r.readFromParcel(in);
                    return r;
                }

                @Override
                public Dimen[] newArray(int size) {
                    return new Dimen[size];
                }
            };

    /**
     * Set the dimensions based on values from a Parcel written with
     * {@link #writeToParcel(android.os.Parcel, int)}.
     */
    public void readFromParcel(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }
}
