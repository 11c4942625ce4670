/*
 * Keeps an expansion size in two forms: the dp numbers exactly as given, and the pixel numbers
 * that Utils.dpToPx derives from them. The constructor sets the pixel pair through the overridable
 * setters, so any rule a subclass adds to those setters already applies while the object is being
 * built.
 */
package com.ixridor.sdk.utils.entities;

import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

/**
 * Base class for other expansion properties entities
 */
public abstract class BaseExpansionProperties implements Serializable
{
    /**
     * Pixel sizes, changed only through setWidth and setHeight or by subclasses. The dp fields
     * keep the values passed at construction and have no setters.
     */
    protected int mWidth;
    protected int mHeight;

    /**
     * dp values
     */
    protected int mWidthInDp;
    protected int mHeightInDp;

    protected BaseExpansionProperties(int width, int height)
    {
        mWidthInDp = width;
        mHeightInDp = height;
        setWidth(Utils.dpToPx(width));
        setHeight(Utils.dpToPx(height));
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public int getWidthDp()
    {
        return mWidthInDp;
    }

    public int getHeightDp()
    {
        return mHeightInDp;
    }

    public void setHeight(int intValue)
    {
        this.mHeight = intValue;
    }

    public void setWidth(int intValue)
    {
        this.mWidth = intValue;
    }

    @Override
    public String toString() {
        return "BaseExpansionProperties{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mWidthInDp=" + mWidthInDp +
                ", mHeightInDp=" + mHeightInDp +
                '}';
    }
}
