/*
 * Holds a width and height both in dp, kept as given, and in pixels, derived through Utils.dpToPx
 * at construction; subclasses can override the pixel setters to adjust what gets stored.
 */
package com.ixridor.sdk.entities;

import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

public abstract class BaseExpansionProperties implements Serializable {
    protected int width;
    protected int height;

    protected int widthInDp;
    protected int heightInDp;

    protected BaseExpansionProperties(int widthDp, int heightDp) {
        widthInDp = widthDp;
        heightInDp = heightDp;

        // These setters are overridable and are called from the constructor, so a subclass
        // override such as clamping already runs here, before the subclass constructor body.
        setWidth(Utils.dpToPx(widthDp));
        setHeight(Utils.dpToPx(heightDp));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthDp() {
        return widthInDp;
    }

    public  int getHeightDp() {
        return heightInDp;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "BaseExpansionProperties{" +
                "width=" + width +
                ", height=" + height +
                ", widthInDp=" + widthInDp +
                ", heightInDp=" + heightInDp +
                '}';
    }
}
