/*
 * ViewPager that lets a TouchHandler, once set by initAdContainer, decide touch interception while
 * that handler reports an ad as ready; otherwise it intercepts as a normal ViewPager.
 */
package com.ixridor.sdk.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Enables Adform interstitial banner swiping functionality.
 *
 */
public class WebviewInterstitialPager extends ViewPager implements PageableAdHandler {

    TouchHandler touchHandler;

    public WebviewInterstitialPager(Context context) {
        super(context);
    }

    public WebviewInterstitialPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchHandler == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if (!touchHandler.isAdReady()) {
            return super.onInterceptTouchEvent(ev);
        }
        // The handler's result is the intercept decision: true gives the rest of the gesture to
        // this pager, false leaves it with the child views.
        return touchHandler.handleTouch(ev);
    }

    @Override
    public void initAdContainer(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }
}
