package com.ixridor.sdk.utils.builders;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;

/**
 * Builder class, that wraps utility methods that are used for expansions (Activities, Services etc.).
 */
public class BaseExpansionParameterBuilder {

    /**
     * Extra params that are added when opening an expansion activity.
     */
    protected Bundle mExtraParams;

    /**
     * Creates an instance of {@link BaseExpansionParameterBuilder}.
     *
     * @return {@link BaseExpansionParameterBuilder} instance.
     */
    public static BaseExpansionParameterBuilder start() {
        return new BaseExpansionParameterBuilder();
    }

    /**
     * Constructor.
     */
    protected BaseExpansionParameterBuilder() {
        // The bundle is created here, so the null checks below only fail if mExtraParams is set to
        // null later.
        mExtraParams = new Bundle();
    }

    /**
     * Adds Point to the bundle with a key.
     *
     * @param key     Key.
     * @param content Parcelable {@link Point}.
     * @return {@link BaseExpansionParameterBuilder}.
     * @throws AdParameterException
     */
    public BaseExpansionParameterBuilder addPoint(String key, Point content) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        // Bundle puts replace any earlier value under the same key.
        mExtraParams.putParcelable(key, content);
        return this;
    }

    /**
     * Adds Dimen to the bundle with a key.
     *
     * @param key     Key.
     * @param content Parcelable {@link Dimen}.
     * @return {@link BaseExpansionParameterBuilder}.
     * @throws AdParameterException
     */
    public BaseExpansionParameterBuilder addDimen(String key, Dimen content) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putParcelable(key, content);
        return this;
    }

    /**
     * Adds Rect to the bundle with a key.
     *
     * @param key     Key.
     * @param content Parcelable {@link Rect}.
     * @return {@link BaseExpansionParameterBuilder}.
     * @throws AdParameterException
     */
    public BaseExpansionParameterBuilder addRect(String key, Rect content) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putParcelable(key, content);
        return this;
    }

    /**
     * Adds boolean to the bundle with a key.
     *
     * @param key     Key.
     * @param content Boolean.
     * @return {@link BaseExpansionParameterBuilder}.
     * @throws AdParameterException
     */
    public BaseExpansionParameterBuilder addBoolean(String key, boolean content) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putBoolean(key, content);
        return this;
    }

    /**
     * Adds int to the bundle with a key.
     *
     * @param key     Key.
     * @param content Int.
     * @return {@link BaseExpansionParameterBuilder}
     * @throws AdParameterException
     */
    public BaseExpansionParameterBuilder addInt(String key, int content) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putInt(key, content);
        return this;
    }

    /**
     * Adds ViewCoords to the bundle with a key.
     *
     * @param key        Key.
     * @param screenSize {@link ViewCoords}.
     * @return {@link BaseExpansionParameterBuilder}.
     * @throws AdParameterException
     */
    public BaseExpansionParameterBuilder addViewCoords(String key, ViewCoords screenSize) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        // Stored as a Dimen, so calculateMaxSizeOffset can read screen or max size back whether it
        // was added by addDimen or by addViewCoords.
        return addDimen(key, new Dimen(screenSize.getWidth(), screenSize.getHeight()));
    }

    /**
     * Given the view, add it's current location in window to expansion parameters.
     *
     * @param view Ad {@link View}.
     * @return {@link BaseExpansionParameterBuilder}.
     * @throws AdParameterException
     */
    public BaseExpansionParameterBuilder addCurrentLocation(View view) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        // Calculate current view location and push into extra params to identify current location
        int[] windowLocation = new int[2];
        // The coordinates are relative to the window, not the screen. Index 0 is x and index 1 is
        // y.
        view.getLocationInWindow(windowLocation);
        // Both addCurrentLocation overloads write INNER_UNRESIZED_POINT, so the last call wins.
        mExtraParams.putParcelable("INNER_UNRESIZED_POINT",
                new Point(windowLocation[0], windowLocation[1]));
        return this;
    }

    /**
     * Sets the current {@link Point} into expansion parameters.
     *
     * @param location Point.
     * @return {@link BaseExpansionParameterBuilder}.
     * @throws AdParameterException
     */
    public BaseExpansionParameterBuilder addCurrentLocation(Point location) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putParcelable("INNER_UNRESIZED_POINT", location);
        return this;
    }

    /**
     * If Max size and screen size were specified earlier, calculate Current offsets and store into extra params.
     *
     * @return {@link BaseExpansionParameterBuilder}.
     * @throws AdParameterException Thrown, if current builder hasn't been created using start() or
     *                              if MAX_SIZE or SCREEN_SIZE Dimens are missing.
     */
    public BaseExpansionParameterBuilder calculateMaxSizeOffset() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        // INNER_EXTRA_SCREEN_SIZE and INNER_EXTRA_MAX_SIZE must already be in the bundle, so this
        // call has to come after both are added.
        String ERROR_START = "Can't calculate max size offset. ";
        Dimen screenSize = mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        if (screenSize == null) {
            throw new AdParameterException(ERROR_START + "Screen size is missing");
        }

        Dimen maxSize = mExtraParams.getParcelable("INNER_EXTRA_MAX_SIZE");
        if (maxSize == null) {
            throw new AdParameterException(ERROR_START + "Max size is missing");
        }

        // The offset is screen minus max per axis. For example, screen 1080x1920 with max
        // 1080x1776 gives (0,144). It is negative on an axis where max exceeds screen.
        addPoint("INNER_MAX_SIZE_OFFSET",
                new Point(screenSize.width - maxSize.width, screenSize.height - maxSize.height));
        return this;
    }

    /**
     * Creates the bundle.
     *
     * @return Final {@link Bundle}
     */
    public Bundle build() {
        // Returns the builder's own bundle, so adds made after build() also show up in the
        // returned bundle.
        return mExtraParams;
    }
}
