/*
 * Holds an expansion size plus two flags, close-button style and modal, and is built only through
 * the static factories because both constructors are private. The three-argument path never sets
 * isModal, so it keeps the Java default of false. The width and height setters clamp negative
 * pixel results to -1. Both equals and hashCode use the two flags together with the pixel and dp
 * sizes.
 */
package com.ixridor.sdk.utils.entities;

import java.io.Serializable;

public class ExpandProperties extends BaseExpansionProperties implements Serializable
{
    private boolean useCustomClose;
    private boolean isModal;

    public static ExpandProperties createExpandProperties(int width, int height, boolean useCustomClose, boolean isModal)
    {
        return new ExpandProperties(width, height, useCustomClose, isModal);
    }

    private ExpandProperties(int width, int height, boolean useCustomClose, boolean isModal)
    {
        super(width, height);
        this.useCustomClose = useCustomClose;
        this.isModal = isModal;
    }

    public static ExpandProperties createExpandProperties(int width, int height, boolean useCustomClose)
    {
        return new ExpandProperties(width, height, useCustomClose);
    }

    private ExpandProperties(int width, int height, boolean useCustomClose)
    {
        super(width, height);
        this.useCustomClose = useCustomClose;
    }

    public boolean useCustomClose()
    {
        return useCustomClose;
    }

    public void setUseCustomClose(boolean useCustomClose)
    {
        this.useCustomClose = useCustomClose;
    }

    public boolean isModal()
    {
        return isModal;
    }

    @Override
    public void setWidth(int intValue)
    {
        super.setWidth(intValue);

        // Any negative pixel width becomes -1, so a stored -20 ends up as -1. This also runs from
        // the base constructor, while the dp width keeps the raw negative value.
        if (getWidth() < 0)
            mWidth = -1;
    }

    @Override
    public void setHeight(int intValue)
    {
        super.setHeight(intValue);

        if (getHeight() < 0)
            mHeight = -1;
    }

    @Override
    public boolean equals(Object o)
    {
        // Only another ExpandProperties can be equal by value; the flags are checked first, then
        // the pixel sizes, then the dp sizes.
        if (o instanceof ExpandProperties)
        {
            ExpandProperties expandProperties = (ExpandProperties)o;

            if (useCustomClose != expandProperties.useCustomClose)
                return false;

            if (isModal != expandProperties.isModal())
                return false;

            if (getWidth() != expandProperties.getWidth())
                return false;

            if (getHeight() != expandProperties.getHeight())
                return false;

            if (getWidthDp() != expandProperties.getWidthDp())
                return false;

            if (getHeightDp() != expandProperties.getHeightDp())
                return false;

            return true;
        }

        // Anything else falls to the inherited equality, which BaseExpansionProperties does not
        // override, so it is an identity check.
        return super.equals(o);
    }

    /**
     * Built from the same flags and sizes that equals compares.
     */
    @Override
    public int hashCode()
    {
        int result = useCustomClose ? 1 : 0;
        result = 31 * result + (isModal ? 1 : 0);
        result = 31 * result + getWidth();
        result = 31 * result + getHeight();
        result = 31 * result + getWidthDp();
        result = 31 * result + getHeightDp();
        return result;
    }
}
