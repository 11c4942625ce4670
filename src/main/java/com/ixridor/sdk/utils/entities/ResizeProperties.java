/*
 * Describes a resize request: the base class's size, an x and y offset, a close-button type and an
 * offscreen flag. The static factory is the only public way to build one; the four-argument
 * constructor would leave the close type null and offscreen allowed. Offsets are turned into
 * pixels once, with Utils.dpToPx, and no dp copy of them is kept. getClosePositionRules maps the
 * close type to a button position.
 */
package com.ixridor.sdk.utils.entities;

import com.ixridor.sdk.entities.BaseExpansionProperties;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

public class ResizeProperties extends BaseExpansionProperties implements Serializable
{
    /**
     * Pixel offsets. equals compares these, so two instances built from the same dp offsets match.
     */
    private int mOffsetX;
    private int mOffsetY;

    private AdformEnum.ResizeCloseType mCloseType;
    /**
     * Stays true unless the factory argument or setAllowOffscreen sets it otherwise.
     */
    private boolean allowOffscreen = true;

    public static ResizeProperties createResizeProperties(int width, int height, int offsetX, int offsetY, AdformEnum.ResizeCloseType closeType, boolean allowOffscreen)
    {
        return new ResizeProperties(width, height, offsetX, offsetY, closeType, allowOffscreen);
    }

    private ResizeProperties(int width, int height, int offsetX, int offsetY)
    {
        super(width, height);
        mOffsetX = Utils.dpToPx(offsetX);
        mOffsetY = Utils.dpToPx(offsetY);
    }

    private ResizeProperties(int width, int height, int offsetX, int offsetY, AdformEnum.ResizeCloseType closeType, boolean allowOffscreen)
    {
        super(width, height);
        mOffsetX = Utils.dpToPx(offsetX);
        mOffsetY = Utils.dpToPx(offsetY);
        this.mCloseType = closeType;
        this.allowOffscreen = allowOffscreen;
    }

    public boolean isAllowOffscreen()
    {
        return allowOffscreen;
    }

    public void setAllowOffscreen(boolean allowOffscreen)
    {
        this.allowOffscreen = allowOffscreen;
    }

    public int getOffsetX()
    {
        return mOffsetX;
    }

    public int getOffsetY()
    {
        return mOffsetY;
    }

    public AdformEnum.ResizeCloseType getCloseType() {
		return mCloseType;
	}

    /**
     * The close button position for the close type; no type given means top right.
     */
    public ClosePositionRules getClosePositionRules() {
        // Checked first because a switch on a null enum throws NullPointerException.
        if (mCloseType == null) {
            return ClosePositionRules.TOP_RIGHT;
        }
        switch (mCloseType) {
            case TOP_LEFT:
                return ClosePositionRules.TOP_LEFT;
            case TOP_CENTER:
                return ClosePositionRules.TOP_CENTER;
            case CENTER:
                return ClosePositionRules.CENTER;
            case BOTTOM_LEFT:
                return ClosePositionRules.BOTTOM_LEFT;
            case BOTTOM_CENTER:
                return ClosePositionRules.BOTTOM_CENTER;
            case BOTTOM_RIGHT:
                return ClosePositionRules.BOTTOM_RIGHT;
            // TOP_RIGHT, and any type without its own case, ends up here.
            default:
                return ClosePositionRules.TOP_RIGHT;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        // Value comparison needs another ResizeProperties. The offsets, close type and flag are
        // checked before the inherited pixel and dp sizes.
        if (o instanceof ResizeProperties)
        {
            ResizeProperties resizeProperties = (ResizeProperties)o;

            if (mOffsetX != resizeProperties.getOffsetX())
                return false;

            if (mOffsetY != resizeProperties.getOffsetY())
                return false;

            // Each close type has its own value, so comparing the constants compares the values;
            // two null close types are equal.
            if (mCloseType != resizeProperties.getCloseType())
                return false;

            if (allowOffscreen != resizeProperties.isAllowOffscreen())
                return false;

            if (getWidth() != resizeProperties.getWidth())
                return false;

            if (getHeight() != resizeProperties.getHeight())
                return false;

            if (getWidthDp() != resizeProperties.getWidthDp())
                return false;

            if (getHeightDp() != resizeProperties.getHeightDp())
                return false;

            return true;
        }

        // Any other object uses the inherited equality.
        return super.equals(o);
    }

    @Override
    public String toString()
    {
        // The base class's text is appended after " + ", so the sizes appear after the resize
        // fields.
        return "ResizeProperties{" +
                "mOffsetX=" + mOffsetX +
                ", mOffsetY=" + mOffsetY +
                ", mCloseType=" + mCloseType +
                ", allowOffscreen=" + allowOffscreen +
                '}' + " + " + super.toString();
    }
}
