/*
 * Collects named point, dimension, rectangle, boolean, integer and view-coordinate values into one
 * Android Bundle through chained add calls. start() returns a builder whose constructor has
 * already allocated the Bundle. Each add method checks that the Bundle exists, stores the value
 * under the given name and returns the same builder so calls can chain. build() hands back that
 * Bundle, which subclasses also read and write directly through the protected field.
 */
package com.ixridor.sdk.builders;

import android.graphics.Rect;
import android.os.Bundle;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.exceptions.AdParameterException;

public class BaseParameterBuilder {
    /**
     * Allocated in the constructor; subclasses such as ExpandCalculator read their inputs back
     * from it by key.
     */
    protected Bundle extraParams;

    public static BaseParameterBuilder start(){
        return new BaseParameterBuilder();
    }


    /**
     * Protected rather than private so subclasses can extend the builder; outside code goes
     * through start().
     */
    protected BaseParameterBuilder() {
        super();
        extraParams = new Bundle();
    }

    public BaseParameterBuilder addPoint(String name, Point p) throws AdParameterException {
        // The same guard opens every add method; a name already present is overwritten by the new
        // value.
        if(extraParams == null){
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putParcelable(name, p);
        return this;
    }

    public BaseParameterBuilder addDimen(String name, Dimen d) throws AdParameterException {
        if(extraParams == null){
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putParcelable(name, d);
        return this;
    }

    public BaseParameterBuilder addRect(String name, Rect r) throws AdParameterException {
        if(extraParams == null){
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putParcelable(name, r);
        return this;
    }

    public BaseParameterBuilder addBoolean(String name, boolean b) throws AdParameterException {
        if(extraParams == null){
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putBoolean(name, b);
        return this;
    }

    public BaseParameterBuilder addInt(String name, int i) throws AdParameterException {
        if(extraParams == null){
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putInt(name, i);
        return this;
    }

    /**
     * Stored with putSerializable, unlike the parcelable point, dimension and rectangle values, so
     * a reader must fetch it with getSerializable.
     */
    public BaseParameterBuilder addViewCoords(String name, ViewCoords vp) throws AdParameterException {
        if(extraParams == null){
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putSerializable(name, vp);
        return this;
    }

    /**
     * Returns the builder's own Bundle rather than a copy, so add calls made afterwards still
     * change the returned object.
     */
    public Bundle build() throws AdParameterException{
    	return extraParams;
    }
    
}
