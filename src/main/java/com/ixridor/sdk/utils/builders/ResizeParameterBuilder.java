package com.ixridor.sdk.utils.builders;

import android.graphics.Rect;
import android.view.View;

import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.entities.ViewCoords;

/**
 * Fluent builder for resize parameters stored in mExtraParams. The steps depend on each other's
 * keys: calculateContainerOverextend writes INNER_EXTRA_OVER_EXTEND for calculateResizedPoint,
 * which writes INNER_RESIZED_POINT for calculateCloseResizedOverextend, whose result feeds
 * modifyResizedPointWithCloseOffsest. calculateCloseOverextend must run before
 * validateCloseButtonOverExtend. Overrides only narrow the return type so chained calls keep this
 * subclass.
 */
public class ResizeParameterBuilder extends BaseExpansionParameterBuilder {
    /**
     *
     * @return new configuration params for resize initiated by ad
     */
    public static ResizeParameterBuilder start() {
        return new ResizeParameterBuilder();
    }

    /**
     * Add key-value pair of type Point. Overrides builder's super function.
     *
     * @param key   parameter key
     * @param value parameter value of type Point
     * @return THIS builder
     * @throws AdParameterException When the super function rejects the parameter.
     */
    @Override
    public ResizeParameterBuilder addPoint(String key, Point value) throws AdParameterException {
        // The cast holds only while the superclass method returns this builder; any other instance
        // fails with ClassCastException. The same applies to the overrides below.
        return (ResizeParameterBuilder) super.addPoint(key, value);

    }

    /**
     * Add key-value pair of type Dimen. Overrides builder's super function.
     *
     * @param key   parameter key
     * @param value parameter value of type Dimen
     * @return THIS builder
     * @throws AdParameterException When the super function rejects the parameter.
     */
    @Override
    public ResizeParameterBuilder addDimen(String key, Dimen value) throws AdParameterException {
        return (ResizeParameterBuilder)super.addDimen(key, value);
    }

    /**
     * Add key-value pair of type Rect. Overrides builder's super function.
     *
     * @param key   parameter key
     * @param value parameter value of type Rect
     * @return THIS builder
     * @throws AdParameterException When the super function rejects the parameter.
     */
    @Override
    public ResizeParameterBuilder addRect(String key, Rect value) throws AdParameterException {
        return (ResizeParameterBuilder)super.addRect(key, value);
    }

    /**
     * Add key-value pair of type boolean. Overrides builder's super function.
     *
     * @param key   parameter key
     * @param value parameter value of type boolean
     * @return THIS builder
     * @throws AdParameterException When the super function rejects the parameter.
     */
    @Override
    public ResizeParameterBuilder addBoolean(String key, boolean value) throws AdParameterException {
        return (ResizeParameterBuilder)super.addBoolean(key, value);
    }

    /**
     * Add key-value pair of type int. Overrides builder's super function.
     *
     * @param key   parameter key
     * @param value parameter value of type int
     * @return THIS builder
     * @throws AdParameterException When the super function rejects the parameter.
     */
    @Override
    public ResizeParameterBuilder addInt(String key, int value) throws AdParameterException {
        return (ResizeParameterBuilder)super.addInt(key, value);
    }

    /**
     * Add key-value pair of type ViewCoords. Overrides builder's super function.
     *
     * @param key       parameter key
     * @param viewCocrd parameter value of type ViewCoords
     * @return THIS builder
     * @throws AdParameterException When the super function rejects the parameter.
     */
    @Override
    public ResizeParameterBuilder addViewCoords(String key, ViewCoords viewCocrd) throws AdParameterException {
        return (ResizeParameterBuilder)super.addViewCoords(key, viewCocrd);
    }

    /**
     * Add current location of a view. Overrides builder's super function.
     *
     * @param view input view
     * @return THIS builder
     * @throws AdParameterException When the super function rejects the parameter.
     */
    @Override
    public ResizeParameterBuilder addCurrentLocation(View view) throws AdParameterException {
        return (ResizeParameterBuilder)super.addCurrentLocation(view);
    }

    /**
     * Add current location as a point. Overrides builder's super function.
     *
     * @param currentPosition current position
     * @return THIS builder
     * @throws AdParameterException When the super function rejects the parameter.
     */
    @Override
    public ResizeParameterBuilder addCurrentLocation(Point currentPosition) throws AdParameterException {
        return (ResizeParameterBuilder)super.addCurrentLocation(currentPosition);
    }

    /**
     * Calculates max size offset. Overrides builder's super function.
     *
     * @return THIS builder
     * @throws AdParameterException When the super function fails.
     */
    @Override
    public ResizeParameterBuilder calculateMaxSizeOffset() throws AdParameterException {
        return (ResizeParameterBuilder)super.calculateMaxSizeOffset();
    }

    /**
     * Formula to calculate over extending offset from original position.<br/>
     *     Needed parameters: INNER_RESIZED_DIMEN, INNER_RESIZED_OFFSET, INNER_UNRESIZED_POINT, INNER_MAX_SIZE_OFFSET, INNER_EXTRA_MAX_SIZE<br/>
     *         Added parameters: INNER_EXTRA_OVER_EXTEND<br/>
     * @return THIS builder
     * @throws AdParameterException When needed parameters are missing.
     *                              Use {@link BaseExpansionParameterBuilder#addDimen(String, Dimen)} and
     *                              {@link BaseExpansionParameterBuilder#addPoint(String, Point)} functions.
     */
    public ResizeParameterBuilder calculateContainerOverextend() throws AdParameterException {
        // Every calculation reads from mExtraParams, so it fails early here instead of with a
        // NullPointerException on the first lookup.
        if(mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        String errorOutcome = "Cant calculate overextending. ";

        Dimen displaySize = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if(displaySize == null) {
            throw new AdParameterException(errorOutcome + "Resized dimension is missing");
        }

        Point requestedPosition = (Point) mExtraParams.getParcelable("INNER_RESIZED_OFFSET");
        if(requestedPosition == null) {
            throw new AdParameterException(errorOutcome + "Resized offset is missing");
        }

        Point prevPos = (Point) mExtraParams.getParcelable("INNER_UNRESIZED_POINT");
        if(prevPos == null) {
            throw new AdParameterException(errorOutcome + "Unresized point is missing");
        }

        Point maxSizeOffset = (Point) mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if(maxSizeOffset == null) {
            throw new AdParameterException(errorOutcome + "Max size offset is missing");
        }

        // right/bottom receive the size, not an edge, as evaluateExtensionInMaxSize expects. Example: prev
        // (10,20), requested (30,-40), max offset (0,0) gives origin (40,-20).
        Rect calculatedRect = new Rect(prevPos.x + requestedPosition.x - maxSizeOffset.x, prevPos.y + requestedPosition.y - maxSizeOffset.y, displaySize.width, displaySize.height);

        return addDimen("INNER_EXTRA_OVER_EXTEND", evaluateExtensionInMaxSize(calculatedRect));
    }

    /**
     * Formula to calculate resize close button over-extending side.
     * Needed parameters: INNER_RESIZED_DIMEN, INNER_RESIZED_OFFSET,
     * INNER_UNRESIZED_POINT, INNER_MAX_SIZE_OFFSET, INNER_EXTRA_MAX_SIZE
     * Added parameters: INNER_EXTRA_CLOSE_OVEREXTEND
     *
     * @return THIS builder
     * @throws AdParameterException if needed parameters are missing. Use:
     *                              {@link BaseExpansionParameterBuilder#addDimen(String, Dimen)} and
     *                              {@link BaseExpansionParameterBuilder#addPoint(String, Point)}
     */
    public ResizeParameterBuilder calculateCloseOverextend(AdformEnum.ResizeCloseType closeControlPos) throws AdParameterException {
        if(mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final String errorOutcome = "Cant calculate overextending. ";

        Dimen displaySize = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (displaySize == null) {
            throw new AdParameterException(errorOutcome + "Resized dimension is missing");
        }

        Point requestedPosition = (Point) mExtraParams.getParcelable("INNER_RESIZED_OFFSET");
        if(requestedPosition == null) {
            throw new AdParameterException(errorOutcome + "Resized offset is missing");
        }

        Point prevPos = (Point) mExtraParams.getParcelable("INNER_UNRESIZED_POINT");
        if(prevPos == null) {
            throw new AdParameterException(errorOutcome + "Current position is missing");
        }

        Point maxSizeOffset = (Point) mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if(maxSizeOffset == null) {
            throw new AdParameterException(errorOutcome + "Max size offset is missing");
        }

        Rect calculatedRect = getButtonRect(closeControlPos, displaySize);

        // This applies the same origin shift as calculateContainerOverextend, so the button is
        // tested at its place inside the unclamped container.
        calculatedRect.left += prevPos.x + requestedPosition.x - maxSizeOffset.x;
        calculatedRect.top += prevPos.y + requestedPosition.y - maxSizeOffset.y;

        Dimen dim = evaluateExtensionInMaxSize(calculatedRect);
        return addDimen("INNER_EXTRA_CLOSE_OVEREXTEND", dim);
    }

    /**
     * Formula to calculate resize close button over-extending at the resized point.
     * Needed parameters: INNER_RESIZED_DIMEN, INNER_MAX_SIZE_OFFSET, INNER_RESIZED_POINT, INNER_EXTRA_MAX_SIZE
     * Added parameters: INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND
     *
     * @return THIS builder
     * @throws AdParameterException if needed parameters are missing. Use:
     *                              {@link BaseExpansionParameterBuilder#addDimen(String, Dimen)} and
     *                              {@link BaseExpansionParameterBuilder#addPoint(String, Point)}
     */
    public ResizeParameterBuilder calculateCloseResizedOverextend(AdformEnum.ResizeCloseType closeControlPos) throws AdParameterException {
        if(mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final String errorOutcome = "Cant calculate overextending. ";

        Dimen containerSize = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if (containerSize == null) {
            throw new AdParameterException(errorOutcome + "Resized dimension is missing");
        }

        Point maxSizeOffset = (Point) mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if(maxSizeOffset == null) {
            throw new AdParameterException(errorOutcome + "Max size offset is missing");
        }

        Point point = (Point)mExtraParams.getParcelable("INNER_RESIZED_POINT");
        if(point == null) {
            throw new AdParameterException(errorOutcome + "Resized point is missing");
        }

        Rect calculatedRect = getButtonRect(closeControlPos, containerSize);

        // The max size offset is added here, while calculateResizedPoint subtracted it. The button
        // origin is therefore prev + requested - overextend in the same space as
        // INNER_EXTRA_MAX_SIZE.
        calculatedRect.left += point.x + maxSizeOffset.x;
        calculatedRect.top += point.y + maxSizeOffset.y;

        Dimen dim = evaluateExtensionInMaxSize(calculatedRect);
        return addDimen("INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND", dim);
    }

    /**
     * Returns a 50dp square placed inside a container of the given size, with right/bottom holding
     * the size. Integer division truncates. Example: a 100px button in a 300px-wide container
     * gives a TOP_CENTER left of 100. Any value not listed leaves the button at (0,0). A container
     * smaller than the button gives a negative offset.
     */
    private Rect getButtonRect(AdformEnum.ResizeCloseType closeControlPos, Dimen containerSize) {
        Rect calculatedRect = new Rect(0, 0, Utils.dpToPx(50), Utils.dpToPx(50));
        switch (closeControlPos) {
            case TOP_CENTER:
                calculatedRect.left = (containerSize.width - Utils.dpToPx(50)) / 2;
                break;
            case TOP_RIGHT:
                calculatedRect.left = containerSize.width - Utils.dpToPx(50);
                break;
            case CENTER:
                calculatedRect.left = (containerSize.width - Utils.dpToPx(50)) / 2;
                calculatedRect.top = (containerSize.height - Utils.dpToPx(50)) / 2;
                break;
            case BOTTOM_LEFT:
                calculatedRect.top = containerSize.height - Utils.dpToPx(50);
                break;
            case BOTTOM_CENTER:
                calculatedRect.left = (containerSize.width - Utils.dpToPx(50)) / 2;
                calculatedRect.top = containerSize.height - Utils.dpToPx(50);
                break;
            case BOTTOM_RIGHT:
                calculatedRect.left = containerSize.width - Utils.dpToPx(50);
                calculatedRect.top = containerSize.height - Utils.dpToPx(50);
                break;
            default:
                break;
        }
        return calculatedRect;
    }

    //return extension from inside to outside
    private Dimen evaluateExtensionInMaxSize(Rect rec) throws AdParameterException {
        Dimen extension = new Dimen();

        String errorOutcome = "Cant calculate overextending. ";
        Dimen max = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_MAX_SIZE");
        if(max == null) {
            throw new AdParameterException(errorOutcome + "Screen size is missing");
        }

        if (0 > rec.left) {

            extension.width = rec.left;
        }
        if (0 > rec.top) {

            extension.height = rec.top;
        }
        // This runs after the left/top checks, so when a rect overflows on both sides the
        // right/bottom overflow replaces the left/top one.
        if (max.width < rec.right + rec.left) {

            extension.width = -(max.width - (rec.right + rec.left));
        }
        if (max.height < rec.bottom + rec.top) {

            extension.height = -(max.height - (rec.bottom + rec.top));
        }

        return extension;

    }

    /**
     * Calculate resized container point to show in a window<br/>
     * Needed parameters: INNER_UNRESIZED_POINT, INNER_RESIZED_OFFSET, INNER_MAX_SIZE_OFFSET, INNER_EXTRA_OVER_EXTEND<br/>
     * Added parameters: INNER_RESIZED_POINT<br/>
     *
     * @return THIS builder
     * @throws AdParameterException When needed parameters are missing.
     *                              Use {@link BaseExpansionParameterBuilder#addPoint(String, Point)} and
     *                              {@link BaseExpansionParameterBuilder#addDimen(String, Dimen)} functions.
     */
    public ResizeParameterBuilder calculateResizedPoint() throws AdParameterException {
        if(mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final String errorOutcome = "Cant calculate resized point. ";
        Point prevPoint = (Point) mExtraParams.getParcelable("INNER_UNRESIZED_POINT");
        if(prevPoint == null) {
            throw new AdParameterException(errorOutcome + "Unresized point is missing");
        }

        // When the flag is absent, offscreen placement counts as allowed, so no clamping happens.
        boolean offscreenAllowed = mExtraParams.getBoolean("INNER_EXTRA_ALLOW_OFFSCREEN", true);

        Point requestedPoint = (Point) mExtraParams.getParcelable("INNER_RESIZED_OFFSET");
        if(requestedPoint == null) {
            throw new AdParameterException(errorOutcome + "Resized offset is missing");
        }

        Point maxSizeOffset = (Point) mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if(maxSizeOffset == null) {
            throw new AdParameterException(errorOutcome + "Max size offset is missing");
        }

        Dimen containerOverextendOffset = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_OVER_EXTEND");
        if(containerOverextendOffset == null) {
            throw new AdParameterException(errorOutcome + "Over extend offset is missing");
        }

        Point resultPoint = new Point(prevPoint.x + requestedPoint.x - maxSizeOffset.x,
                prevPoint.y + requestedPoint.y - maxSizeOffset.y);

        // Subtracting the overextension pulls the container back inside the max area. Example: x
        // 50, overextend 30 gives x 20, so a 300-wide container ends at 320. Overextend -10 gives
        // x 0.
        if (!offscreenAllowed) {
            resultPoint.x -= containerOverextendOffset.width;
            resultPoint.y -= containerOverextendOffset.height;
        }

        return addPoint("INNER_RESIZED_POINT", resultPoint);
    }


    /**Modify resized point with proper offset
     * Needed parameters: INNER_RESIZED_POINT, INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND, INNER_MAX_SIZE_OFFSET<br/>
     * Modified parameters: INNER_RESIZED_POINT<br/>
     * @return THIS builder
     * @throws AdParameterException if needed parameters are missing. Use:
     *                              {@link BaseExpansionParameterBuilder#addDimen(String, Dimen)} and
     *                              {@link BaseExpansionParameterBuilder#addPoint(String, Point)}
     */
    public ResizeParameterBuilder modifyResizedPointWithCloseOffsest() throws AdParameterException {
        if(mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        final String errorOutcome = "Can't modify resized point with close offset. ";

        Point point = (Point)mExtraParams.getParcelable("INNER_RESIZED_POINT");
        if(point == null) {
            throw new AdParameterException(errorOutcome + "Resized point is missing");
        }

        Dimen overExtension = (Dimen)mExtraParams.getParcelable("INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND");
        if(overExtension == null) {
            throw new AdParameterException(errorOutcome + "Close resize overextension is missing");
        }

        Point maxSizeOffset = (Point) mExtraParams.getParcelable("INNER_MAX_SIZE_OFFSET");
        if(maxSizeOffset == null) {
            throw new AdParameterException(errorOutcome + "Max size offset is missing");
        }

        // The point is left untouched when the button fits. Otherwise it moves back by the
        // overflow, and the max size offset is added. Example: point (20,0), overextension (30,0),
        // offset (5,5) gives (-5,5).
        if (overExtension.width != 0 || overExtension.height != 0) {
            point.x -= overExtension.width - maxSizeOffset.x;
            point.y -= overExtension.height - maxSizeOffset.y;
        }

        // The result is stored back under the same key, so calling this twice shifts the point
        // twice.
        return addPoint("INNER_RESIZED_POINT", point);
    }

    /**
     * Formula to calculate extension of container over-extending side.
     * Needed parameters: INNER_EXTRA_SCREEN_SIZE
     * @param invertedPoint rectangle to check against the screen size
     * @return over-extending side
     */
    @Deprecated
    private Dimen evaluateExtension(Rect invertedPoint) throws AdParameterException {
        Dimen extension = new Dimen();

        String errorOutcome = "Can't calculate overextending. ";
        Dimen screenSize = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        if(screenSize == null) {
            throw new AdParameterException(errorOutcome + "Screen size is missing");
        }

        if (0 > invertedPoint.left) {
            extension.width = invertedPoint.left;
        }
        if (0 > invertedPoint.top) {
            extension.height = invertedPoint.top;
        }
        // Unlike evaluateExtensionInMaxSize, right and bottom are compared here as edges, against
        // INNER_EXTRA_SCREEN_SIZE.
        if (screenSize.width < invertedPoint.right) {
            extension.width = -(screenSize.width - invertedPoint.right);
        }
        if (screenSize.height < invertedPoint.bottom) {
            extension.height = -(screenSize.height - invertedPoint.bottom);
        }

        return extension;
    }

    /**
     * Validates offscreen and size conditions for container.
     * Needed parameters: INNER_EXTRA_ALLOW_OFFSCREEN, INNER_RESIZED_DIMEN, INNER_EXTRA_MAX_SIZE<br/>
     *
     * @return THIS builder
     * @throws AdParameterException if validation fails
     */
    public ResizeParameterBuilder validateOffscreenFlag() throws AdParameterException {
        if(mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        // Size is only checked when offscreen placement is disallowed; a missing flag counts as
        // allowed.
        boolean allowOffcreen = mExtraParams.getBoolean("INNER_EXTRA_ALLOW_OFFSCREEN", true);
        if (allowOffcreen) {
            return this;
        }

        final String errorOutcome = "Can't validate offscreen flag. ";

        Dimen resizeDimens = (Dimen) mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        if(resizeDimens == null) {
            throw new AdParameterException(errorOutcome + "Resized dimension is missing");
        }

        Dimen maxDimens = (Dimen)mExtraParams.getParcelable("INNER_EXTRA_MAX_SIZE");
        if(maxDimens == null) {
            throw new AdParameterException(errorOutcome + "Max size is missing");
        }

        // Either dimension larger than the max fails. Equal sizes pass.
        if(maxDimens.width < resizeDimens.width || maxDimens.height < resizeDimens.height) {
            throw new AdParameterException(errorOutcome + String.format("Resize can't be bigger than max size. maxWidth(%d) < resizeWidth(%d), maxHeight(%d) < resizeHeight(%d)",
                    maxDimens.width, resizeDimens.width, maxDimens.height, resizeDimens.height));
        }

        return this;
    }

    /**
     * Check if previously calculated resize button overextend matches offscreen policy:
     * when offscreen is allowed, the close button must stay on screen.
     * Needed parameters: INNER_EXTRA_ALLOW_OFFSCREEN, INNER_EXTRA_CLOSE_OVEREXTEND
     * @return same instance
     * @throws AdParameterException if validation fails
     */
    public ResizeParameterBuilder validateCloseButtonOverExtend() throws AdParameterException {
        if(mExtraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        String errorOutcome = "Can't calculate overextending. ";
        Dimen closeButtonOverextendSize = (Dimen) mExtraParams.getParcelable("INNER_EXTRA_CLOSE_OVEREXTEND");
        if(closeButtonOverextendSize == null) {
            throw new AdParameterException(errorOutcome + "Close button over-extend is missing. Use function calculateCloseOverextend()");
        }

        // A missing flag counts as allowed, so the button check then applies.
        boolean offscreen = mExtraParams.getBoolean("INNER_EXTRA_ALLOW_OFFSCREEN", true);
        if (offscreen) {
            // Any nonzero component, on either axis or in either direction, means part of the
            // button is outside the max area.
            if (closeButtonOverextendSize.width != 0 || closeButtonOverextendSize.height != 0) {
                throw new AdParameterException(errorOutcome + " button is out of visible screen " + closeButtonOverextendSize);
            }
        }

        return this;
    }
}
