/*
 * Manages an SDK-drawn close button for a host view that must implement CloseController.Listener.
 * The constructor creates a CloseImageButton whose clicks forward to the host's onCloseClick. Two
 * flags decide what shows: enabled makes the button VISIBLE or GONE, and its image is drawn only
 * when enabled is true and useCustomClose is false. The layout helpers produce 50 dp square
 * RelativeLayout params. After destroy(), the setters must not be called, because the button
 * reference is null.
 */
package com.ixridor.sdk.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.resources.CloseImageButton;
import com.ixridor.sdk.utils.Utils;

/**
 * Custom layer watcher button controller.
 */
public class CloseController {

    private Listener listener;
    private boolean enabled = false;
    private boolean useCustomClose = true;
    private CloseImageButton closeView;

    /**
     * Throws IllegalArgumentException if the view is null or does not implement Listener.
     */
    public CloseController(View componentView) {

        if (componentView == null) {
            throw new IllegalArgumentException("Error initializing close controller. View cannot be null!");
        }

        if (!(componentView instanceof Listener)) {
            throw new IllegalArgumentException("Error initializing close controller. View must implement CloseController.Listener!");
        }

        this.listener = (Listener) componentView;
        if (closeView == null) {
            closeView = new CloseImageButton(componentView.getContext());
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After destroy() the listener is null, so a late click does nothing.
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                }
            });

            closeView.getBitmapByDensity(componentView.getContext());

            // enabled starts false, so a new button is GONE and its image is hidden until
            // setEnabled(true) is called.
            setEnabled(enabled);
        }
    }

    public CloseImageButton getCloseView() {
        return closeView;
    }

    /**
     * Sets whether the close button is enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        closeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        changeVisibility();
    }

    /**
     * Use custom close or use close button provided by SDK
     *
     * @param useCustomClose the use custom close
     */
    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
        changeVisibility();
    }

    public void setVisible(boolean visible) {
        // setVisible(true) clears useCustomClose, so the image is drawn only if the button is also
        // enabled.
        setUseCustomClose(!visible);
    }

    private void changeVisibility() {
        // The image is drawn only when both flags allow it. For example, enabled=true with
        // useCustomClose=true leaves the button VISIBLE and clickable but without its image.
        closeView.setShowImage(enabled && !useCustomClose);
    }

    /**
     * Pass custom layout params to super close button.
     *
     * @param params the params
     */
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        closeView.setLayoutParams(params);
    }

    /**
     * Gets standard layout params.
     *
     * @return the standard layout params
     */
    public RelativeLayout.LayoutParams getStandardLayoutParams() {
        int size = Utils.dpToPx(32);
        int padding = Utils.dpToPx(18);
        // 32 dp plus 18 dp gives a 50 dp square.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size + padding, size + padding);
        // -1 is RelativeLayout.TRUE, which pins the button to the parent's top-right corner.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        return layoutParams;
    }

    /**
     * Gets custom layout params.
     *
     * @return the custom layout params
     */
    public RelativeLayout.LayoutParams getCustomLayoutParams(int... rule) {
        int size = Utils.dpToPx(32);
        int padding = Utils.dpToPx(18);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size + padding, size + padding);
        // Each given verb is added with TRUE. For example, passing ALIGN_PARENT_BOTTOM and
        // ALIGN_PARENT_LEFT places the button bottom-left; passing no rules leaves it unanchored.
        for (int r : rule) {
            layoutParams.addRule(r, -1);
        }
        return layoutParams;
    }

    public void destroy() {
        listener = null;
        // Removes the button from its parent only if it is attached, then drops the reference.
        if (closeView != null && closeView.getParent() != null) {
            ((ViewGroup)closeView.getParent()).removeView(closeView);
        }
        closeView = null;
    }

    public interface Listener {
        void onCloseClick();
    }
}
