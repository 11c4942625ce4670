/*
 * Owns a close image button for a view that implements CloseController.Listener and forwards
 * clicks on it to that view. The button's visibility follows the enabled flag, while its image is
 * drawn only when it is enabled and custom close is off. Layout helpers build 50dp square params,
 * and measureCloseBounds computes a 50-unit rectangle at one of six positions within a bounds
 * rectangle. destroy detaches the button and drops both references; the setters must not be called
 * afterwards, since they dereference the button.
 */
package com.ixridor.sdk.controllers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.resources.CloseImageButton;
import com.ixridor.sdk.utils.Utils;

public class CloseController {

    public interface Listener {
        void onCloseClick();
    }

    private Listener listener;

    /**
     * Close image button
     */
    private CloseImageButton closeView;
    private boolean enabled = false;
    private boolean useCustomClose = true;

    /**
     * The view must be non-null and implement Listener; otherwise an IllegalArgumentException is
     * thrown before anything is created.
     */
    public CloseController(View view) {
        if (view == null) {
            throw new IllegalArgumentException("Error initializing close controller. View cannot be null!");
        }

        if (!(view instanceof Listener)) {
            throw new IllegalArgumentException("Error initializing close controller. View must implement CloseController.Listener!");
        }

        this.listener = (Listener) view;

        if (closeView == null) {
            closeView = new CloseImageButton(view.getContext());
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                }
            });

            // attempt to pull the close image ahead of time
            closeView.getBitmapByDensity(view.getContext());

            // Applies the initial false state, so the button starts GONE with its image hidden.
            setEnabled(enabled);
        }
    }

    public CloseImageButton getCloseView() {
        return closeView;
    }

    /**
     * Visibility follows enabled alone; with useCustomClose still at its default true, enabling
     * yields a visible button that shows no image.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        closeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        changeVisibility();
    }

    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
        changeVisibility();
    }

    /**
     * Shows the close image when visible, otherwise uses custom close.
     * @param visible True to show the close image.
     */
    public void setVisible(boolean visible) {
        // Inverts the flag: setVisible(true) turns custom close off, so the image appears once the
        // controller is also enabled.
        setUseCustomClose(!visible);
    }
    private void changeVisibility() {
        closeView.setShowImage(enabled && !useCustomClose);
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        closeView.setLayoutParams(layoutParams);
    }

    public RelativeLayout.LayoutParams getStandardLayoutParams() {
        // 32dp image plus 18dp margin gives a 50dp square anchored to the parent's top-right
        // corner.
        int closeDimen = Utils.dpToPx(32);
        int closeMargin = Utils.dpToPx(18);
        RelativeLayout.LayoutParams closeImageViewParams = new RelativeLayout.LayoutParams(closeDimen + closeMargin, closeDimen + closeMargin);
        closeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        return closeImageViewParams;
    }

    public RelativeLayout.LayoutParams getCustomLayoutParams(int... rules) {
        int closeDimen = Utils.dpToPx(32);
        int closeMargin = Utils.dpToPx(18);
        RelativeLayout.LayoutParams closeImageViewParams = new RelativeLayout.LayoutParams(closeDimen + closeMargin, closeDimen + closeMargin);

        for (int rule : rules) {
            // Every rule is added with RelativeLayout.TRUE, so only rules that take no anchor
            // view, such as ALIGN_PARENT_BOTTOM, fit this helper.
            closeImageViewParams.addRule(rule, RelativeLayout.TRUE);
        }

        return closeImageViewParams;
    }

    public void destroy() {
        listener = null;

        if (closeView != null) {
            // Removes the button from its parent before the reference is dropped; the parent is
            // cast to ViewGroup.
            if (closeView.getParent() != null) {
                ((ViewGroup) closeView.getParent()).removeView(closeView);
            }
        }

        closeView = null;
    }

    /**
     * Returns close button bounds rect relative to given bounds rect.
     * @param position Position to fix button to.
     * @param bounds Around bounds, relative to which close position will be measured.
     * @return Close button bounds, all -1 if position is null.
     */
    public Rect measureCloseBounds(ClosePositionRules position, Rect bounds) {
        // All -1 is the sentinel for "no position"; bounds are not read in that case.
        Rect closeBounds = new Rect(-1, -1, -1, -1);

        if (position == null) {
            return closeBounds;
        }

        /**
         * Size of the close button.
         */
        final int closeHeight = 50;

        // The vertical edge is set first, then the horizontal one. For bounds (0,0,300,250),
        // TOP_RIGHT gives (250,0,300,50), and BOTTOM_CENTER, with centerX 150, gives
        // (125,200,175,250).
        switch (position) {
            case TOP_LEFT:
            case TOP_CENTER:
            case TOP_RIGHT:
                closeBounds.top = bounds.top;
                closeBounds.bottom = bounds.top + closeHeight;
                break;
            case BOTTOM_LEFT:
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT:
                closeBounds.top = bounds.bottom - closeHeight;
                closeBounds.bottom = bounds.bottom;
                break;
        }

        switch (position) {
            case TOP_LEFT:
            case BOTTOM_LEFT:
                closeBounds.left = bounds.left;
                closeBounds.right = bounds.left + closeHeight;
                break;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                closeBounds.left = bounds.centerX() - (closeHeight / 2);
                closeBounds.right = bounds.centerX() + (closeHeight / 2);
                break;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                closeBounds.left = bounds.right - closeHeight;
                closeBounds.right = bounds.right;
                break;
        }

        return closeBounds;
    }
}
