/*
 * Extends the bundle builder to compute layout values for expanding a view. The caller first adds
 * the screen size, the requested resize dimension and the status-bar height under the INPUT_ keys.
 * The calculate methods then read those inputs back from the shared Bundle and write their results
 * under the OUTPUT_ keys. calculateStatusBarVisibility reads OUTPUT_EXPANDED_SIZE, so
 * calculateAndAddSize must run before it. The add overrides only narrow the return type so that
 * chains keep the subclass type.
 */
package com.ixridor.sdk.builders;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.exceptions.AdParameterException;

public class ExpandCalculator extends BaseParameterBuilder {
    
    /**
     * Hides the base start() so the chain begins with an ExpandCalculator.
     */
    public static ExpandCalculator start() {
        return new ExpandCalculator();
    }
    
    public static final String OUTPUT_ANIMATION_TYPE = "OUTPUT_ANIMATION_TYPE";

    public static final String OUTPUT_DEFAULT_POS = "OUTPUT_DEFAULT_POS";
    public static final String OUTPUT_CUR_POS = "OUTPUT_CUR_POS";
    public static final String OUTPUT_EXPANDED_SIZE = "OUTPUT_EXPANDED_SIZE";
    public static final String OUTPUT_STATUS_BAR_VISIBILITY = "OUTPUT_STATUS_BAR_VISIBILITY";

    /**
     * Read back as a Dimen, of which only the height is used.
     */
    public static final String INPUT_STATUS_BAR_HEIGHT = "INPUT_STATUS_BAR_HEIGHT";
    public static final String INPUT_RESIZE_DIMEN = "INPUT_RESIZE_DIMEN";
    public static final String INPUT_SCREEN_SIZE = "INPUT_SCREEN_SIZE";
    
    /**
     * The cast holds because the base method returns this, which is an ExpandCalculator.
     */
    @Override
    public ExpandCalculator addInt(String name, int i) throws AdParameterException {
        return (ExpandCalculator) super.addInt(name, i);
    }

    @Override
    public ExpandCalculator addBoolean(String name, boolean b) throws AdParameterException {
        return (ExpandCalculator) super.addBoolean(name, b);
    }
    
    @Override
    public ExpandCalculator addPoint(String name, Point p) throws AdParameterException {
        return (ExpandCalculator) super.addPoint(name, p);
    }

    @Override
    public ExpandCalculator addDimen(String name, Dimen d) throws AdParameterException {
        return (ExpandCalculator) super.addDimen(name, d);
    }

    @Override
    public ExpandCalculator addViewCoords(String name, ViewCoords vc) throws AdParameterException {
        return (ExpandCalculator) super.addViewCoords(name, vc);

    }

    /**
     * Replaces each requested side that is non-positive or larger than the screen with the
     * screen's side. With a 1080x1920 screen, 0x2000 becomes 1080x1920, while 300x250 stays
     * 300x250.
     */
    public ExpandCalculator calculateAndAddSize() throws AdParameterException{
        if(extraParams == null){
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        final String errorOutcome = "Can't calculate size. ";
        
        Dimen screenSize = (Dimen)extraParams.getSerializable(INPUT_SCREEN_SIZE);
        if(screenSize == null){
            throw new AdParameterException(errorOutcome +  "Screen size is missing");
        }
        
        Dimen resizeDimens = (Dimen)extraParams.getSerializable(INPUT_RESIZE_DIMEN);
        
        if(resizeDimens == null){
            throw new AdParameterException(errorOutcome + "Resize dimension is missing" );
        }
        
        Dimen size = new Dimen(resizeDimens);
        if(resizeDimens.width <=0 || resizeDimens.width > screenSize.width){
            size.width = screenSize.width;
        }
        if(resizeDimens.height <=0 || resizeDimens.height > screenSize.height){
            size.height = screenSize.height;
        }
        
        return addDimen(ExpandCalculator.OUTPUT_EXPANDED_SIZE, size);
    }

    /**
     * Clamps the requested size into the range from zero to the screen size, then centres it.
     * These limits are written onto the resize Dimen read from the Bundle.
     */
    public ExpandCalculator calculateAndAddCurrentPos() throws AdParameterException{
        if(extraParams == null){
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        final String errorOutcome = "Can't calculate current position. ";
        
        Dimen screenSize = (Dimen)extraParams.getSerializable(INPUT_SCREEN_SIZE);
        if(screenSize == null){
            throw new AdParameterException(errorOutcome +  "Screen size is missing");
        }
        
        Dimen resizeDimens = (Dimen)extraParams.getSerializable(INPUT_RESIZE_DIMEN);
        
        if(resizeDimens == null){
            throw new AdParameterException(errorOutcome + "Resized dimension is missing" );
        }
        
        if(resizeDimens.width > screenSize.width){
            resizeDimens.width = screenSize.width;
        }
        if(resizeDimens.height > screenSize.height){
            resizeDimens.height = screenSize.height;
        }
        
        if(resizeDimens.width <=0 ){
            resizeDimens.width = 0;
        }
        if(resizeDimens.height <=0 ){
            resizeDimens.height = 0;
        }
        
        // Falls back to the origin when Dimen.isZero() reports true for the clamped size.
        if(resizeDimens.isZero()){
            return addPoint(OUTPUT_CUR_POS, new Point(0,0));
        } else {
            // Center the resized view on the screen
            Point currentPos = new Point(screenSize.width/2 - resizeDimens.width/2, 
                    screenSize.height/2 - resizeDimens.height/2);
            // With a 1080x1920 screen and a 300x250 size this gives (540-150, 960-125) = (390,
            // 835); each half is rounded down separately by integer division.
            return addPoint(OUTPUT_CUR_POS, new Point(currentPos.x, currentPos.y));
        }
    }

    /**
     * Needs the screen size, the computed expanded size and the status-bar height. It throws
     * AdParameterException when any of them is missing.
     */
    public ExpandCalculator calculateStatusBarVisibility() throws AdParameterException{
        if(extraParams == null){
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        
        final String errorOutcome = "Can't calculate status bar visibility. ";
        Dimen screenSize = (Dimen)extraParams.getSerializable(INPUT_SCREEN_SIZE);
        if(screenSize == null){
            throw new AdParameterException(errorOutcome + "Screen size is missing");
        }
        
        Dimen calcExpandSize = (Dimen)extraParams.getSerializable(OUTPUT_EXPANDED_SIZE);
        if(calcExpandSize == null){
            throw new AdParameterException(errorOutcome + "Calculated expand size is missing. Run "
                    + "calculateAndAddSize() first!");
        }
        
        Dimen statusBarHeight = (Dimen)extraParams.getSerializable(INPUT_STATUS_BAR_HEIGHT);
        if(statusBarHeight == null){
            throw new AdParameterException(errorOutcome + "Status bar height is missing");
        }
        
        // The status bar stays visible only if the expanded view leaves room for it
        return addBoolean(ExpandCalculator.OUTPUT_STATUS_BAR_VISIBILITY, (screenSize.height - calcExpandSize.height >= statusBarHeight.height));
    }

}
