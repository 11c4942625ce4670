/*
 * Holds a mutable width and height pair that can be compared, hashed, printed, and carried through
 * Android Parcels or Java serialization. writeToParcel and readFromParcel use the same field
 * order, and CREATOR rebuilds instances through the no-argument constructor followed by
 * readFromParcel.
 */
package com.ixridor.sdk.network.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Dimen implements Parcelable, Serializable {

    public int width;
    public int height;

    public Dimen() { }

    public Dimen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copies both fields from p, so later changes to either object do not affect the other; a null
     * p throws NullPointerException.
     */
    public Dimen(Dimen p) {
        this.width = p.width;
        this.height = p.height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Flips the sign of both fields, so (3, -4) becomes (-3, 4); Integer.MIN_VALUE stays unchanged
     * because int negation wraps.
     */
    public final void negate() {
        width = -width;
        height = -height;
    }

    /**
     * Adds the deltas to the current values, so (10, 20) offset by (5, -3) becomes (15, 17); sums
     * wrap on int overflow.
     */
    public final void offset(int width, int height) {
        this.width += width;
        this.height += height;
    }

    public final boolean isZero() {
        // The bitwise OR is zero only when both fields are zero; (0, 5) gives 5, so it is not
        // zero.
        return (width|height)==0;
    }

    public final boolean equals(int width, int height) {
        return this.width == width && this.height == height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means a subclass instance never equals a plain Dimen, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Dimen p = (Dimen) o;

        if (width != p.width) return false;
        if (height != p.height) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31, so (2, 3) hashes to 2 * 31 + 3 = 65, consistent
        // with equals.
        int result = width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "Dimen(" + width + ", " + height + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Width is written before height, and readFromParcel must read them back in that same
        // order.
        out.writeInt(width);
        out.writeInt(height);
    }

    public static final Parcelable.Creator<Dimen> CREATOR
            = new Parcelable.Creator<Dimen>() {
        public Dimen createFromParcel(Parcel in) {
            // Builds an empty instance, then fills it from the parcel in write order.
            Dimen r = new Dimen();
            r.readFromParcel(in);
            return r;
        }

        public Dimen[] newArray(int size) {
            return new Dimen[size];
        }
    };

    /**
     * Public, so an existing instance can be refilled from a parcel as well as created by CREATOR.
     */
    public void readFromParcel(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

}
