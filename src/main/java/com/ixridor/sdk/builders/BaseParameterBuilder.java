/*
 * Collects typed key/value extras into one Android Bundle through chained calls. start() creates
 * the builder with an empty Bundle, each add method stores one value under its key and returns the
 * same builder, and build() returns that Bundle. Each add method first checks that the Bundle
 * exists and throws AdParameterException if it is null.
 */
package com.ixridor.sdk.builders;

import android.graphics.Rect;
import android.os.Bundle;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.exceptions.AdParameterException;

public class BaseParameterBuilder {

    protected Bundle extraParams;

    /**
     * This is the public way to create a builder from outside the package, since the constructor
     * is protected.
     */
    public static BaseParameterBuilder start() {
        return new BaseParameterBuilder();
    }

    protected BaseParameterBuilder() {
        extraParams = new Bundle();
    }

    public BaseParameterBuilder addPoint(String keyName, Point points) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        // Bundle put calls replace any earlier value under the same key, so the last call for a
        // key wins.
        extraParams.putParcelable(keyName, points);
        return this;
    }

    public BaseParameterBuilder addDimen(String keyName, Dimen dimen) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putParcelable(keyName, dimen);
        return this;
    }

    public BaseParameterBuilder addRect(String keyName, Rect rect) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putParcelable(keyName, rect);
        return this;
    }

    public BaseParameterBuilder addBoolean(String keyName, boolean value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putBoolean(keyName, value);
        return this;
    }

    public BaseParameterBuilder addInt(String keyName, int value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putInt(keyName, value);
        return this;
    }

    public BaseParameterBuilder addViewCoords(String keyName, ViewCoords viewCoords) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        // Unlike the other object values, ViewCoords is stored with putSerializable, so it must be
        // read back as a Serializable.
        extraParams.putSerializable(keyName, viewCoords);
        return this;
    }

    /**
     * Returns the builder's own Bundle rather than a copy, so later add calls on this builder
     * still change it.
     */
    public Bundle build() throws AdParameterException {
        return extraParams;
    }


}
