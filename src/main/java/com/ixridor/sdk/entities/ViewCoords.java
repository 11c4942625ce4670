/*
 * Builds a fixed screen rectangle from four numbers, from a Point and Dimen pair, or from a View's
 * position and size, and turns it back into new Point and Dimen objects.
 */
package com.ixridor.sdk.entities;

import android.view.View;

import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

/**
 * A rectangle on screen: left-top corner and size, in pixels.
 */
public class ViewCoords implements Serializable {

    /**
     * All four fields are final and there are no setters, so a changed rectangle needs a new
     * instance.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    private ViewCoords(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static ViewCoords createViewCoord(int x, int y, int width, int height) {
        return new ViewCoords(x, y, width, height);
    }

    /**
     * Neither argument may be null; their values are copied when this is called, so later changes
     * to them do not reach this rectangle.
     */
    public static ViewCoords createViewCoord(Point position, Dimen size) {
        return new ViewCoords(position.x, position.y, size.width, size.height);
    }

    /**
     * The view's place on the screen and its laid-out size.
     */
    public static ViewCoords createViewCoord(View view) {
        // getLocationOnScreen fills the two slots with x then y; before layout the view's width
        // and height are 0.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ViewCoords(location[0], location[1], view.getWidth(), view.getHeight());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Each call returns a new Point, so changing it leaves this rectangle untouched.
     */
    public Point toPoint() {
        return new Point(x, y);
    }

    public Dimen toDimen() {
        return new Dimen(width, height);
    }

    @Override
    public String toString() {
        return "ViewCoords(" + x + ", " + y + ", " + width + ", " + height + ")";
    }
}
