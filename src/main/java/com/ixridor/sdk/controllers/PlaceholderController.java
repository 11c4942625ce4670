/*
 * Shows the screenshot of a PlaceholderInnerContainer in a full-size ImageView over a container
 * and clears it 500 ms after any other container is handled. The ImageView is inserted at index 0
 * and comes to the front only when a screenshot is shown.
 */
package com.ixridor.sdk.controllers;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.PlaceholderInnerContainer;

public class PlaceholderController {

    private ImageView placeholder;
    private Handler handler;

    public PlaceholderController(ViewGroup viewGroup) {
        if (viewGroup == null) {
            throw new IllegalArgumentException("Base container must be provided when using a placeholder controller.");
        }
        handler = new Handler();
        placeholder = new ImageView(viewGroup.getContext());
        viewGroup.addView(placeholder, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * A placeholder container cancels every pending clear, because removeCallbacks drops all posts
     * of the runnable, and then shows its screenshot. Each other container posts one more clear,
     * and each clear only empties the image.
     */
    public void handle(BaseInnerContainer innerContainer) {
        if(innerContainer == null) {
            return;
        }

        if(innerContainer instanceof PlaceholderInnerContainer) {
            handler.removeCallbacks(hideRunnable);
            placeholder.setImageBitmap(((PlaceholderInnerContainer) innerContainer).getScreenshot());
            placeholder.bringToFront();
        } else {
            handler.postDelayed(hideRunnable, 500);
        }
    }

    public void destroy() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        handler = null;
        if (placeholder != null) {
            placeholder.setImageBitmap(null);
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            placeholder.setImageBitmap(null);
        }
    };
}
