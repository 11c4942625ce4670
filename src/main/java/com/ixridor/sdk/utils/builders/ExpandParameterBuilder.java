package com.ixridor.sdk.utils.builders;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.entities.ViewCoords;

/**
 * Builder for expandable ads
 */
public class ExpandParameterBuilder extends BaseExpansionParameterBuilder {
    /**
     * Make a new builder
     *
     * @return new builder
     */
    public static ExpandParameterBuilder start() {
        return new ExpandParameterBuilder();
    }

    /**
     * These overrides only narrow the return type so a chain keeps access to the expand-specific
     * methods. Each cast holds only while the base method returns this builder.
     */
    @Override
    public ExpandParameterBuilder addPoint(String key, Point value) throws AdParameterException {
        return (ExpandParameterBuilder) super.addPoint(key, value);
    }

    @Override
    public ExpandParameterBuilder addDimen(String key, Dimen value) throws AdParameterException {
        return (ExpandParameterBuilder) super.addDimen(key, value);
    }

    @Override
    public ExpandParameterBuilder addRect(String key, Rect value) throws AdParameterException {
        return (ExpandParameterBuilder) super.addRect(key, value);
    }

    @Override
    public ExpandParameterBuilder addBoolean(String key, boolean value) throws AdParameterException {
        return (ExpandParameterBuilder) super.addBoolean(key, value);
    }

    @Override
    public ExpandParameterBuilder addInt(String key, int value) throws AdParameterException {
        return (ExpandParameterBuilder) super.addInt(key, value);
    }

    @Override
    public ExpandParameterBuilder addViewCoords(String key, ViewCoords screenSize) throws AdParameterException {
        return (ExpandParameterBuilder) super.addViewCoords(key, screenSize);
    }

    @Override
    public ExpandParameterBuilder addCurrentLocation(View argView) throws AdParameterException {
        return (ExpandParameterBuilder) super.addCurrentLocation(argView);
    }

    @Override
    public ExpandParameterBuilder addCurrentLocation(Point pos) throws AdParameterException {
        return (ExpandParameterBuilder) super.addCurrentLocation(pos);
    }

    @Override
    public ExpandParameterBuilder calculateMaxSizeOffset() throws AdParameterException {
        return (ExpandParameterBuilder) super.calculateMaxSizeOffset();
    }

    /**
     * Convenience method to add inner extra parameters
     *
     * @param stateType expand state
     * @return instance of builder, where currently being added
     * @throws AdParameterException in case extra parameters bundle was not initialized
     */
    public ExpandParameterBuilder addExpandState(AdformEnum.State stateType) throws AdParameterException {
        // The state is stored as its int value, so readers of INNER_EXPAND_STATE get an int, not
        // the enum. A null stateType fails with a NullPointerException.
        if (mExtraParams == null) throw new AdParameterException("Use start() to start building extra parameters");
        mExtraParams.putInt("INNER_EXPAND_STATE", stateType.getValue());
        return this;
    }

    /**
     * Convenience method to add inner extra parameters
     *
     * @param expandType expand type
     * @return instance of builder, where currently being added
     * @throws AdParameterException in case extra parameters bundle was not initialized
     */
    public ExpandParameterBuilder addExpandType(AdformEnum.ExpandType expandType) throws AdParameterException {
        if (mExtraParams == null) throw new AdParameterException("Use start() to start building extra parameters");
        // Stored as an int, like the expand state; a null expandType fails with a
        // NullPointerException.
        mExtraParams.putInt("INNER_EXPAND_TYPE", expandType.getValue());
        return this;
    }

    /**
     * Convenience method to add inner extra parameters
     *
     * @return instance of builder, where currently being added
     * @throws AdParameterException in case extra parameters bundle was not initialized or crucial parameters were not added
     */
    public ExpandParameterBuilder calculateSize() throws AdParameterException {
        // Needs INNER_EXTRA_SCREEN_SIZE and INNER_RESIZED_DIMEN already in the bundle, and writes
        // the result to INNER_EXPANDED_SIZE.
        String errorOutcome = "Can't calculate size. ";
        if (mExtraParams == null) throw new AdParameterException("Use start() to start building extra parameters");

        Dimen screenSize = mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        if (screenSize == null) throw new AdParameterException(errorOutcome + "Screen size is missing");

        Dimen resizedSize = mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (resizedSize == null) throw new AdParameterException(errorOutcome + "Resized dimension is missing");

        Dimen expandSize = new Dimen(resizedSize);

        // A width of 0 or anything below -1 becomes -1. Both -1 itself and positive values pass
        // through unchanged.
        if (resizedSize.width == 0 || resizedSize.width < -1) {
            expandSize.width = -1;
        }

        if (resizedSize.height == 0 || resizedSize.height < -1) {
            expandSize.height = -1;
        }

        // Clamping compares the resized width, not the adjusted one, so -1 and other negatives are
        // never replaced by the screen size. Example: screen 320x480 with resized 0x600 gives
        // -1x480.
        if (screenSize.width < resizedSize.width) {
            expandSize.width = screenSize.width;
        }

        if (screenSize.height < resizedSize.height) {
            expandSize.height = screenSize.height;
        }

        return addDimen("INNER_EXPANDED_SIZE", expandSize);
    }

    /**
     * Convenience method to add inner extra parameters
     *
     * @return instance of builder, where currently being added
     * @throws AdParameterException in case extra parameters bundle was not initialized or crucial parameters were not added
     */
    public ExpandParameterBuilder calculateExpandCurrentPos() throws AdParameterException {
        // Needs screen size, resized dimension and INNER_MAX_SIZE_OFFSET already in the bundle,
        // and writes the result to INNER_EXPANDED_CURRENT_POS.
        String errorOutcome = "Can't calculate current position. ";
        if (mExtraParams == null) throw new AdParameterException("Use start() to start building extra parameters");

        Dimen screenSize = mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        if (screenSize == null) throw new AdParameterException(errorOutcome + "Screen size is missing");

        Dimen resizedSize = mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (resizedSize == null) throw new AdParameterException(errorOutcome + "Resized dimension is missing");

        Point maxSizeOffSet = mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if (maxSizeOffSet == null) throw new AdParameterException(errorOutcome + "Max size offset is missing");


        // Clamps each side of the Dimen read from the bundle in place, not a copy, into the range
        // 0 to the matching screen side.
        if (resizedSize.width > screenSize.width) {
            resizedSize.width = screenSize.width;
        }
        if (resizedSize.height > screenSize.height) {
            resizedSize.height = screenSize.height;
        }
        if (resizedSize.width <= 0) {
            resizedSize.width = 0;
        }
        if (resizedSize.height <= 0) {
            resizedSize.height = 0;
        }
        // If isZero() holds after clamping, the position is (0,0) and centering is skipped. A size
        // that is zero on one side only is still centered.
        if (resizedSize.isZero()) return addPoint("INNER_EXPANDED_CURRENT_POS", new Point(0, 0));

        // Centers the size on screen, then shifts by half the offset. Each term uses integer
        // division, so odd values round down. Example: screen 320x480, size 300x250 and offset
        // (0,40) give (10,135).
        Point expPos = new Point(
                (screenSize.width / 2) - (resizedSize.width / 2) + (maxSizeOffSet.x / 2),
                (screenSize.height / 2) - (resizedSize.height / 2) + (maxSizeOffSet.y / 2)
        );

        return addPoint("INNER_EXPANDED_CURRENT_POS", new Point(expPos.x, expPos.y));
    }

    /**
     * Build inner extra parameters bundle
     *
     * @return built bundle with inner extra parameters
     */
    @Override
    public Bundle build() {
        // Returns the builder's own bundle, so later calls on this builder still change what the
        // caller holds.
        return mExtraParams;
    }

}
