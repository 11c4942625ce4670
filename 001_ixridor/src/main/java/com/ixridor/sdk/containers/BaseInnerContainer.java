/*
 * Abstract base layout for ad content views. It holds the position, size and visibility that the
 * hosting container assigns, plus a destroyed flag. Every constructor calls initView, so subclass
 * setup runs inside the superclass constructor, before the subclass's own field initializers. The
 * lifecycle and animation hooks are empty defaults for subclasses to override.
 */
package com.ixridor.sdk.containers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;

// base layout for ad content
public abstract class BaseInnerContainer extends RelativeLayout {

    public final static String URL_MRAID_CACHE_DIR = "android_cache_lib";

    public BaseInnerContainer(Context context) {
        super(context);
        initView();
    }

    public BaseInnerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseInnerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseInnerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Subclasses decide what each flag pushes. ExpandContainer passes MraidBridge update constants
     * or no flags at all.
     */
    public abstract void updateParams(int... flags);

    protected abstract void initView();

    // properties passed to ui
    protected Point currentPosition = new Point(0, 0);
    protected Dimen size = new Dimen(0, 0);
    protected boolean visibleState;
    private boolean destroyed = false;

    public void onRetain(){}

    public void onShowAnimationStart(){}
    public void onShowAnimationEnd(){}

    public void onHideAnimationStart(){}
    public void onHideAnimationEnd(){}

    public void onResume() {

    }

    public void onPause() {
    }

    /**
     * This only stores the value. Callers follow with updateParams to apply it, as ExpandContainer
     * does.
     */
    public void setCurrentPosition(Point currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setCurrentPositionWithUpdate(Point currentPosition) {
        this.currentPosition = currentPosition;
        // Storing and applying happen together here, with 0 as the single flag.
        updateParams(0);
    }

    public void setSize(Dimen size) {
        this.size = size;
    }

    public void setVisibleState(boolean state) {
        this.visibleState = state;
    }

    protected boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        // Destroying only marks the flag, which isDestroyed reports to subclasses.
        destroyed = true;
    }
}
