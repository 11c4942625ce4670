package com.ixridor.sdk.utils.managers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.resources.CloseImageButton;
import com.ixridor.sdk.utils.Utils;

/**
 * Widget that manages the close controller. Close controller usually displays the close button X, at the
 * screen,
 */
public class CloseController {

    public interface Listener {
        public void onCloseClick();
    }

    /** The view that draws the close button. */
    private CloseImageButton closeView;

    private Listener listener;

    /** Flag which sets the close button visible/hidden. */
    private boolean enabled = false;

    /**
     * Flag that tells us if we have a custom way to close
     * the activity.
     */
    private boolean useCustomClose = true;

    /**
     * Creates a functional close. Be aware, that the view shall implement
     * the CloseController.Listener interface. Otherwise an exception is thrown.
     *
     * @param listener - Listener of the controller. Giving us callbacks.
     * @throws IllegalArgumentException - On inappropriate arguments.
     */
    public CloseController(View listener) {
        // The view must implement Listener, and its context is used to build the button.
        if (listener == null) {
            throw new IllegalArgumentException("Error initializing close controller. View cannot be null!");
        } else if (!(listener instanceof Listener)) {
            throw new IllegalArgumentException("Error initializing close controller. View must implement " +
                    "CloseController.Listener!");
        } else {
            this.listener = (Listener)listener;
        }
        if (closeView == null) {
            closeView = new CloseImageButton(listener.getContext());
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is null after destroy, so clicks after that do nothing.
                    if (CloseController.this.listener != null) {
                        CloseController.this.listener.onCloseClick();
                    }
                }
            });
            closeView.getBitmapByDensity(listener.getContext());
            // Applies the initial disabled state, so the button starts as GONE.
            setEnabled(enabled);
        }
    }

    public CloseImageButton getCloseView(){
        return closeView;
    }

    /**
     * Method that sets the close button enabled. If enabled
     * the close button click is activated.
     *
     * @param enable - If the button should be enabled.
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
        // Visibility controls whether the button can be clicked at all. Whether the image is drawn
        // is decided separately in changeVisibility.
        closeView.setVisibility(enable ? View.VISIBLE : View.GONE);
        changeVisibility();
    }

    /**
     * Setter method for custom close usage.
     *
     * @param useCustomClose - If the custom close has been set.
     */
    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
        changeVisibility();
    }

    /**
     * Method that changes the visibillty of the close button.
     * Hides or shows the close button. Based on the:
     * 'enabled' and 'useCustomClose' flags.
     */
    private void changeVisibility() {
        // With useCustomClose at its default of true, an enabled button stays clickable but draws
        // no image.
        closeView.setShowImage(enabled && !useCustomClose);
    }

    public void  setLayoutParams (ViewGroup.LayoutParams params){
        closeView.setLayoutParams(params);
    }


    public RelativeLayout.LayoutParams getStandardLayoutParams(){
        // The square is 32dp plus 18dp, which is 50dp, or 100px at density 2.0, placed at the top
        // right.
        int px = Utils.dpToPx(32);
        int margins = Utils.dpToPx(18);
        RelativeLayout.LayoutParams closeImageViewParams = new RelativeLayout.LayoutParams
                (px + margins, px + margins);
        closeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        return closeImageViewParams;
    }

    /**
     * Each verb is added with TRUE as its anchor, so only rules that take no sibling id fit, such
     * as the ALIGN_PARENT rules.
     */
    public RelativeLayout.LayoutParams getCustomLayoutParams(int ... params) {
        int px = Utils.dpToPx(32);
        int margins = Utils.dpToPx(18);
        RelativeLayout.LayoutParams closeImageViewParams = new RelativeLayout.LayoutParams
                (px + margins, px + margins);
        for (int param : params) {
            closeImageViewParams.addRule(param, RelativeLayout.TRUE);
        }

        return closeImageViewParams;
    }

    public void destroy() {
        listener = null;
        // Detaches the button from its parent. setEnabled and the other setters must not be called
        // after this.
        if (closeView != null && closeView.getParent() != null) {
            ((ViewGroup)closeView.getParent()).removeView(closeView);
        }
        closeView = null;
    }
}
