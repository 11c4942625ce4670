/*
 * Collects the parameters for resizing or expanding a view into one Bundle through chained calls,
 * and derives layout values from entries already stored in it. Callers store raw inputs with the
 * typed add methods under fixed string keys. They then call the calculate and validate methods,
 * which read those keys back and throw AdParameterException when a needed entry is absent; each
 * either writes a derived entry or only checks. Order matters: screen size, max size, resized
 * dimension, current location and resize offset must be stored before calculateMaxSizeOffset,
 * addContainerOverExtend or validateCloseButtonOverExtend run. The last two also need
 * INNER_MAX_SIZE_OFFSET, which calculateMaxSizeOffset writes. build() hands back the accumulated
 * Bundle.
 */
package com.ixridor.sdk.utils.builders;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.entities.ViewCoords;

public class ExpansionParameterBuilder {

    /**
     * Single store for both inputs and derived values; every put replaces an existing entry with
     * the same key, so the last call for a key wins.
     */
    private Bundle mExtraParams;

    /**
     * Only way to get an instance, since the constructor is private; each call starts with a new,
     * empty Bundle.
     */
    public static ExpansionParameterBuilder start() {
        return new ExpansionParameterBuilder();
    }

    private ExpansionParameterBuilder() {
        mExtraParams = new Bundle();
    }

    /**
     * Stores the enum's int value, not the enum itself, under INNER_TYPE; a null type fails at
     * getValue() with a NullPointerException.
     */
    public ExpansionParameterBuilder addType(AdformEnum.PullViewToTopType type) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putInt("INNER_TYPE", type.getValue());
        return this;
    }

    /**
     * Generic entry point for point-valued inputs such as INNER_RESIZED_OFFSET and
     * INNER_RESIZED_REOCCURING_OFFSET, which the over-extension methods read back.
     */
    public ExpansionParameterBuilder addPoint(String key, Point value) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putParcelable(key, value);
        return this;
    }

    /**
     * Used by callers for raw inputs such as INNER_EXTRA_SCREEN_SIZE and INNER_EXTRA_MAX_SIZE, and
     * internally by every method that stores a derived Dimen.
     */
    public ExpansionParameterBuilder addDimen(String key, Dimen value) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putParcelable(key, value);
        return this;
    }

    /**
     * Used for INNER_EXTRA_ALLOW_OFFSCREEN, which both validate methods read with a default of
     * true when it was never stored.
     */
    public ExpansionParameterBuilder addBoolean(String key, boolean value) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putBoolean(key, value);
        return this;
    }

    public ExpansionParameterBuilder addInt(String key, int value) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        mExtraParams.putInt(key, value);
        return this;
    }

    public ExpansionParameterBuilder addDimenNotLowerThanCloseButton(Dimen dimen) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        // Minimum for each side; if dpToPx(50) returns 100, a 300x40 dimen becomes 300x100 before
        // it is stored.
        int closeButtonDimen = Utils.dpToPx(50);

        // A side equal to -1 is skipped and passes through as is; the fields are raised on the
        // passed object itself, so the caller's Dimen is altered too.
        if(dimen.width != -1 && dimen.width < closeButtonDimen){
            dimen.width = closeButtonDimen;
        }
        if(dimen.height != -1 && dimen.height < closeButtonDimen){
            dimen.height = closeButtonDimen;
        }

        return addDimen("INNER_RESIZED_DIMEN", dimen);
    }

    /**
     * Keeps only the width and height of the ViewCoords, putting them in a new Dimen under the
     * given key.
     */
    public ExpansionParameterBuilder addViewCoords(String key, ViewCoords screenSize) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        return addDimen(key, new Dimen(screenSize.getWidth(), screenSize.getHeight()));
    }

    public ExpansionParameterBuilder addCurrentLocation(View view) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final int[] offset = new int[2];
        // getLocationInWindow fills offset with x then y of the view's top-left corner relative to
        // its window.
        view.getLocationInWindow(offset);

        // Stored as INNER_UNRESIZED_POINT, the base point that every edge sum in both
        // over-extension methods starts from.
        mExtraParams.putParcelable("INNER_UNRESIZED_POINT", new Point(offset[0], offset[1]));

        return this;
    }

    /**
     * Works out how far the resized rectangle would stick out past the screen and stores that
     * amount as INNER_EXTRA_OVER_EXTEND.
     */
    public ExpansionParameterBuilder addContainerOverExtend() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final String errorOutcome = "Can't calculate overextending. ";

        // INNER_RESIZED_DIMEN is written by addDimenNotLowerThanCloseButton or by addDimen with
        // that key.
        final Dimen innerResizedDimens = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (innerResizedDimens == null) {
            throw new AdParameterException(errorOutcome + "Resized dimension is missing");
        }

        final Point innerOffsetPoint = (Point) mExtraParams.getParcelable("INNER_RESIZED_OFFSET");
        if (innerOffsetPoint == null) {
            throw new AdParameterException(errorOutcome + "Resized offset is missing");
        }

        // The recurring offset is optional and counts as (0,0) when absent; every other input here
        // is required.
        Point reoccuringOffset = (Point) mExtraParams.getParcelable("INNER_RESIZED_REOCCURING_OFFSET");
        if (reoccuringOffset == null){
            reoccuringOffset = new Point(0, 0);
        }

        final Point innerUnresizedPoint = (Point) mExtraParams.getParcelable("INNER_UNRESIZED_POINT");
        if (innerUnresizedPoint == null) {
            throw new AdParameterException(errorOutcome + "Unresized point is missing");
        }

        final Point maxSizeOffset = (Point) mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if (maxSizeOffset == null) {
            throw new AdParameterException(errorOutcome + "Max size offset is missing");
        }

        // Edges start from the unresized point plus the resize and recurring offsets; the max-size
        // offset is added on x but subtracted on y, and right and bottom add the resized width and
        // height. Example: point (900,100), other offsets zero, resized 300x250 on a 1080x1920
        // screen gives left 900, right 1200, top 100, bottom 350, so only the right edge passes
        // the screen, by 120.
        int overExtensionLeft = innerUnresizedPoint.x + innerOffsetPoint.x + maxSizeOffset.x + reoccuringOffset.x;
        int overExtensionRight = innerResizedDimens.width + innerUnresizedPoint.x + innerOffsetPoint.x + reoccuringOffset.x;
        int overExtensionTop = innerUnresizedPoint.y + innerOffsetPoint.y - maxSizeOffset.y + reoccuringOffset.y;
        int overExtensionBottom = innerResizedDimens.height + innerUnresizedPoint.y + innerOffsetPoint.y + reoccuringOffset.y;

        Dimen overExtend = evaluateExtension(overExtensionLeft, overExtensionRight,
                overExtensionTop, overExtensionBottom);

        return addDimen("INNER_EXTRA_OVER_EXTEND", overExtend);
    }

    /**
     * Enforced only when INNER_EXTRA_ALLOW_OFFSCREEN was stored as false; a missing flag defaults
     * to true and returns at once.
     */
    public ExpansionParameterBuilder validateOffscreenFlag() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final boolean isAllowOffscreen = mExtraParams.getBoolean("INNER_EXTRA_ALLOW_OFFSCREEN", true);
        if (isAllowOffscreen) {
            return this;
        }

        final String errorOutcome = "Can't validate offscreen flag. ";

        final Dimen innerResizedDimens = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (innerResizedDimens == null) {
            throw new AdParameterException(errorOutcome + "Resized dimension is missing");
        }

        final Dimen screenSize = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        if (screenSize == null) {
            throw new AdParameterException(errorOutcome + "Screen size is missing");
        }

        // Both sides must fit; a 1200x250 resize on a 1080-wide screen throws even though its
        // height fits.
        if (screenSize.width >= innerResizedDimens.width && screenSize.height >= innerResizedDimens.height) {
            return this;
        } else {
            throw new AdParameterException(errorOutcome + "Resize can't be bigger than screen size");
        }
    }

    /**
     * Runs only when offscreen placement is allowed (flag true or missing) and checks that a
     * square of side Utils.dpToPx(50), placed inside the resized area where resizeCloseType says,
     * stays on screen.
     */
    public ExpansionParameterBuilder validateCloseButtonOverExtend(AdformEnum.ResizeCloseType resizeCloseType) throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final boolean isAllowOffscreen = mExtraParams.getBoolean("INNER_EXTRA_ALLOW_OFFSCREEN", true);
        if (!isAllowOffscreen) {
            return this;
        }

        final String errorOutcome = "Can't calculate overextending. ";

        final Dimen innerResizedDimens = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (innerResizedDimens == null) {
            throw new AdParameterException(errorOutcome + "Resized dimension is missing");
        }

        final Point innerOffsetPoint = (Point) mExtraParams.getParcelable("INNER_RESIZED_OFFSET");
        if (innerOffsetPoint == null) {
            throw new AdParameterException(errorOutcome + "Resized offset is missing");
        }

        final Point innerUnresizedPoint = (Point) mExtraParams.getParcelable("INNER_UNRESIZED_POINT");
        if (innerUnresizedPoint == null) {
            throw new AdParameterException(errorOutcome + "Unresized point is missing");
        }

        final Point maxSizeOffset = (Point) mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if (maxSizeOffset == null) {
            throw new AdParameterException(errorOutcome + "Max size offset is missing");
        }

        Point reoccuringOffset = (Point) mExtraParams.getParcelable("INNER_RESIZED_REOCCURING_OFFSET");
        if (reoccuringOffset == null){
            reoccuringOffset = new Point(0, 0);
        }

        final Dimen screenSize = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        if (screenSize == null) {
            throw new AdParameterException(errorOutcome + "Screen size is missing");
        }

        int overExtensionLeft = 0;
        int overExtensionRight = 0;
        int overExtensionTop = 0;
        int overExtensionBottom = 0;

        Dimen buttonOverextend = null;

        // UNDEFINED shares the TOP_LEFT branch.
        switch (resizeCloseType) {
            case UNDEFINED:
            case TOP_LEFT:
                overExtensionLeft = innerUnresizedPoint.x + innerOffsetPoint.x + maxSizeOffset.x + reoccuringOffset.x;
                // width - (width - dpToPx(50)) reduces to dpToPx(50), so the right edge lies one
                // button size past the unresized x plus the offsets, whatever the resized width.
                overExtensionRight = innerResizedDimens.width - (innerResizedDimens.width - Utils.dpToPx(50)) + innerUnresizedPoint.x + innerOffsetPoint.x + reoccuringOffset.x;
                overExtensionTop = innerUnresizedPoint.y + innerOffsetPoint.y - maxSizeOffset.y + reoccuringOffset.y;
                overExtensionBottom = innerResizedDimens.height - (innerResizedDimens.height - Utils.dpToPx(50)) + innerUnresizedPoint.y + innerOffsetPoint.y + reoccuringOffset.y;
                break;
            case TOP_RIGHT:
                // Right-aligned: the left edge moves in by resized width minus the button size,
                // while the right edge matches the resized rectangle's right edge.
                overExtensionLeft = innerUnresizedPoint.x + (innerResizedDimens.width - Utils.dpToPx(50)) + innerOffsetPoint.x + maxSizeOffset.x + reoccuringOffset.x;
                overExtensionRight = innerResizedDimens.width + innerUnresizedPoint.x + innerOffsetPoint.x + reoccuringOffset.x;
                overExtensionTop = innerUnresizedPoint.y + innerOffsetPoint.y - maxSizeOffset.y + reoccuringOffset.y;
                overExtensionBottom = innerResizedDimens.height - (innerResizedDimens.height - Utils.dpToPx(50)) + innerUnresizedPoint.y + innerOffsetPoint.y + reoccuringOffset.y;

                break;
            case TOP_CENTER:
                // Centred horizontally: the button spans half its size either side of the resized
                // width's midpoint; with width 300 and a 100-pixel button, left is 100 and right
                // is 200 before offsets.
                overExtensionLeft = innerResizedDimens.width / 2 - Utils.dpToPx(50) / 2 + innerUnresizedPoint.x + innerOffsetPoint.x + reoccuringOffset.x;
                overExtensionRight = innerResizedDimens.width / 2 + Utils.dpToPx(50) / 2 + innerUnresizedPoint.x + innerOffsetPoint.x  + reoccuringOffset.x;
                overExtensionTop = innerUnresizedPoint.y + innerOffsetPoint.y - maxSizeOffset.y + reoccuringOffset.y;
                overExtensionBottom = innerResizedDimens.height - (innerResizedDimens.height - Utils.dpToPx(50)) + innerUnresizedPoint.y + innerOffsetPoint.y + reoccuringOffset.y;
                break;
            case BOTTOM_LEFT:
                overExtensionLeft = innerUnresizedPoint.x + innerOffsetPoint.x + maxSizeOffset.x + reoccuringOffset.x;
                overExtensionRight = innerResizedDimens.width - (innerResizedDimens.width - Utils.dpToPx(50)) + innerUnresizedPoint.x + innerOffsetPoint.x  + reoccuringOffset.x;
                // Bottom cases move the top edge down by resized height minus the button size and
                // use the resized rectangle's bottom as the button's bottom.
                overExtensionTop = innerUnresizedPoint.y + (innerResizedDimens.height - Utils.dpToPx(50)) + innerOffsetPoint.y - maxSizeOffset.y + reoccuringOffset.y;
                overExtensionBottom = innerResizedDimens.height + innerUnresizedPoint.y + innerOffsetPoint.y + reoccuringOffset.y;
                break;
            case BOTTOM_RIGHT:
                overExtensionLeft = innerUnresizedPoint.x + (innerResizedDimens.width - Utils.dpToPx(50)) + innerOffsetPoint.x + maxSizeOffset.x + reoccuringOffset.x;
                overExtensionRight = innerResizedDimens.width + innerUnresizedPoint.x + innerOffsetPoint.x + reoccuringOffset.x;
                overExtensionTop = innerUnresizedPoint.y + (innerResizedDimens.height - Utils.dpToPx(50)) + innerOffsetPoint.y - maxSizeOffset.y + reoccuringOffset.y;
                overExtensionBottom = innerResizedDimens.height + innerUnresizedPoint.y + innerOffsetPoint.y + reoccuringOffset.y;

                break;
            case BOTTOM_CENTER:
                overExtensionLeft = innerResizedDimens.width / 2 - Utils.dpToPx(50) / 2 + innerUnresizedPoint.x + innerOffsetPoint.x + reoccuringOffset.x;
                overExtensionRight = innerResizedDimens.width / 2 + Utils.dpToPx(50) / 2 + innerUnresizedPoint.x + innerOffsetPoint.x  + reoccuringOffset.x;
                overExtensionTop = innerUnresizedPoint.y + (innerResizedDimens.height - Utils.dpToPx(50)) + innerOffsetPoint.y - maxSizeOffset.y + reoccuringOffset.y;
                overExtensionBottom = innerResizedDimens.height + innerUnresizedPoint.y + innerOffsetPoint.y + reoccuringOffset.y;
                break;
            case CENTER:
                // Centred on both axes with integer halves, so an odd size loses its remainder in
                // each half.
                overExtensionLeft = innerResizedDimens.width / 2 - Utils.dpToPx(50) / 2 + innerUnresizedPoint.x + innerOffsetPoint.x + maxSizeOffset.x + reoccuringOffset.x;
                overExtensionRight = innerResizedDimens.width / 2 + Utils.dpToPx(50) / 2 + innerUnresizedPoint.x + innerOffsetPoint.x  + reoccuringOffset.x;
                overExtensionTop = innerResizedDimens.height / 2 - Utils.dpToPx(50) / 2 + innerUnresizedPoint.y + innerOffsetPoint.y - maxSizeOffset.y + reoccuringOffset.y;
                overExtensionBottom = innerResizedDimens.height / 2 + Utils.dpToPx(50) / 2 + innerUnresizedPoint.y + innerOffsetPoint.y  + reoccuringOffset.y;
                break;
            default:
                break;
        }

        buttonOverextend = evaluateExtension(overExtensionLeft, overExtensionRight,
                overExtensionTop, overExtensionBottom);

        // Any non-zero width or height means some edge of the button lies off screen; the message
        // appends the Dimen's toString.
        if ((buttonOverextend != null && (buttonOverextend.width != 0 || buttonOverextend.height != 0)) || buttonOverextend == null) {
            throw new AdParameterException(errorOutcome + " button is out of visible screen " + buttonOverextend);
        } else {
            return this;
        }
    }

    /**
     * Turns four edge positions into how far they pass the screen. Width gets right minus screen
     * width when the right edge is past it, or the negative left edge when that is below zero;
     * height works the same way with bottom and top. When both sides of an axis overflow, the left
     * or top value is kept because it is assigned last; fields with no overflow keep what new
     * Dimen() gives them.
     */
    private Dimen evaluateExtension(int overExtensionLeft, int overExtensionRight,
                                    int overExtensionTop, int overExtensionBottom) throws AdParameterException {
        Dimen overExtendDimen = new Dimen();

        final String errorOutcome = "Can't calculate overextending. ";

        final Dimen screenSize = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        if (screenSize == null) {
            throw new AdParameterException(errorOutcome + "Screen size is missing");
        }

        if (screenSize.width < overExtensionRight) {
            // -(screen - right) equals right - screen, a positive overflow; a right edge of 1200
            // against a 1080 screen gives 120.
            overExtendDimen.width = -(screenSize.width - overExtensionRight);
        }

        if (0 > overExtensionLeft) {
            overExtendDimen.width = overExtensionLeft;
        }

        if (screenSize.height < overExtensionBottom) {
            overExtendDimen.height = -(screenSize.height - overExtensionBottom);
        }

        if (0 > overExtensionTop) {
            overExtendDimen.height = overExtensionTop;
        }

        return overExtendDimen;
    }

    /**
     * Stores screen size minus max size per axis as INNER_MAX_SIZE_OFFSET; a 1080x1920 screen with
     * max size 1080x1800 gives (0,120), which the over-extension sums add on x and subtract on y.
     */
    public ExpansionParameterBuilder calculateMaxSizeOffset() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final Dimen screenSize = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        final String errorOutcome = "Can't calculate max size offset. ";
        if (screenSize == null) {
            throw new AdParameterException(errorOutcome + "Screen size is missing");
        }

        final Dimen maxSize = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_MAX_SIZE");
        if (maxSize == null) {
            throw new AdParameterException(errorOutcome + "Max size is missing");
        }

        return addPoint("INNER_MAX_SIZE_OFFSET", new Point(
                screenSize.width - maxSize.width,
                screenSize.height - maxSize.height));
    }

    /**
     * Clamps the resized dimension to the screen per axis and stores the result as
     * INNER_EXPANDED_SIZE.
     */
    public ExpansionParameterBuilder calculateSize() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final Dimen screenSize = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        final String errorOutcome = "Can't calculate size. ";
        if (screenSize == null) {
            throw new AdParameterException(errorOutcome + "Screen size is missing");
        }

        final Dimen innerResizedDimens = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (innerResizedDimens == null) {
            throw new AdParameterException(errorOutcome + "Resized dimension is missing");
        }

        // The result is forced to 0x0 only when both sides are zero or negative; if one side is
        // positive, a non-positive other side is carried through unchanged.
        if (innerResizedDimens.width <= 0 && innerResizedDimens.height <= 0) {
            return addDimen("INNER_EXPANDED_SIZE", new Dimen(0, 0));
        }

        Dimen size = new Dimen(innerResizedDimens);

        if (screenSize.width < innerResizedDimens.width) {
            size.width = screenSize.width;
        }

        if (screenSize.height < innerResizedDimens.height) {
            size.height = screenSize.height;
        }

        Log.debugSilent("Current pos: " + size.toString());

        return addDimen("INNER_EXPANDED_SIZE", new Dimen(size));
    }

    /**
     * Places the expanded area centred horizontally and flush with the bottom of the screen,
     * storing its top-left corner as INNER_EXPANDED_CURRENT_POS.
     */
    public ExpansionParameterBuilder calculateExpandCurrentPos() throws AdParameterException {
        if (mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final Dimen screenSize = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        final String errorOutcome = "Can't calculate current position. ";
        if (screenSize == null) {
            throw new AdParameterException(errorOutcome + "Screen size is missing");
        }

        final Dimen innerResizedDimens = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (innerResizedDimens == null) {
            throw new AdParameterException(errorOutcome + "Resized dimension is missing");
        }

        if (innerResizedDimens.width <= 0 && innerResizedDimens.height <= 0) {
            return addPoint("INNER_EXPANDED_CURRENT_POS", new Point(0, 0));
        }

        // x is d - d/2 with d = screen width minus resized width, which rounds the half up: screen
        // 1080 and width 301 give d 779 and x 390. y is screen height minus resized height, so
        // 1920 and 250 give 1670. A resize larger than the screen yields negative coordinates.
        Point currentPos = new Point(
                (screenSize.width - innerResizedDimens.width) - (screenSize.width - innerResizedDimens.width) / 2,
                screenSize.height - innerResizedDimens.height);

        Log.debugSilent("Current pos: " + currentPos.toString());

        return addPoint("INNER_EXPANDED_CURRENT_POS", new Point(currentPos.x, currentPos.y));
    }

    /**
     * Returns the builder's own Bundle, so later add or calculate calls on this builder still
     * change what the caller holds.
     */
    public Bundle build() {
        return mExtraParams;
    }
}
