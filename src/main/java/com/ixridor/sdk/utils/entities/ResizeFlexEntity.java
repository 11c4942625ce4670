/*
 * Describes one animation step as a start and end position plus a start and end size, and turns it
 * into Android animations. createTranslateAnimFromEntity moves a view between the two points, and
 * createResizeAnimFromEntity changes its size between the two dimens. createWithReverseFlexEntity
 * swaps the ends so the same step can be played backwards. All four values must be set before
 * either animation factory is called, since each one dereferences them.
 */
package com.ixridor.sdk.utils.entities;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.utils.managers.animation.ResizeAnimation;

/**
 * flexible entity, witch hold start and end point and dimen for create custom animation
 */
public class ResizeFlexEntity
{
    private Point mStartPoint;
    private Point mEndPoint;

    private Dimen mStartDimen;
    private Dimen mEndDimen;

    private ResizeFlexEntity()
    {
    }

    public ResizeFlexEntity(Point startPoint, Dimen startDimen, Point endPoint, Dimen endDimen)
    {
        this.mStartPoint = startPoint;
        this.mEndPoint = endPoint;
        this.mStartDimen = startDimen;
        this.mEndDimen = endDimen;
    }

    public static ResizeFlexEntity createWithStartEndParams(Point startPoint, Dimen startDimen, Point endPoint, Dimen endDimen) {
        return new ResizeFlexEntity(startPoint, startDimen, endPoint, endDimen);
    }

    public static ResizeFlexEntity createWithReverseFlexEntity(ResizeFlexEntity reverseEntity)
    {
        // Start and end swap, but the same Point and Dimen objects are shared. For example, (0,0)
        // 100x50 to (20,30) 300x200 becomes (20,30) 300x200 to (0,0) 100x50.
        return new ResizeFlexEntity(reverseEntity.getEndPoint(), reverseEntity.getEndDimen(), reverseEntity.getStartPoint(), reverseEntity.getStartDimen());
    }

    public static TranslateAnimation createTranslateAnimFromEntity(ResizeFlexEntity entity)
    {
        // Android's order is fromX, toX, fromY, toY, so the x pair is passed before the y pair.
        return new TranslateAnimation(entity.getStartPoint().x, entity.getEndPoint().x, entity.getStartPoint().y, entity.getEndPoint().y);
    }

    public static ResizeAnimation createResizeAnimFromEntity(View view, ResizeFlexEntity entity)
    {
        // Passes the start width and height, then the end width and height, for the given view.
        return new ResizeAnimation(view, entity.getStartDimen().width, entity.getStartDimen().height, entity.getEndDimen().width, entity.getEndDimen().height);
    }

    public Point getStartPoint()
    {
        return mStartPoint;
    }

    public Point getEndPoint()
    {
        return mEndPoint;
    }

    public void setStartPoint(Point startPoint)
    {
        this.mStartPoint = startPoint;
    }

    public void setEndPoint(Point endPoint)
    {
        this.mEndPoint = endPoint;
    }

    public Dimen getStartDimen()
    {
        return mStartDimen;
    }

    public void setStartDimen(Dimen startDimen)
    {
        this.mStartDimen = startDimen;
    }

    public Dimen getEndDimen()
    {
        return mEndDimen;
    }

    public void setEndDimen(Dimen endDimen)
    {
        this.mEndDimen = endDimen;
    }

    @Override
    public String toString() {
        return "ResizeFlexEntity{" +
                "mStartPoint=" + mStartPoint +
                ", mEndPoint=" + mEndPoint +
                ", mStartDimen=" + mStartDimen +
                ", mEndDimen=" + mEndDimen +
                '}';
    }
}
