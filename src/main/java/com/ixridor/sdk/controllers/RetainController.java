package com.ixridor.sdk.controllers;

import android.app.Activity;
import android.content.Context;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.persistence.RetainFragment;
import com.ixridor.sdk.network.utils.Log;

import java.io.Serializable;

/**
 * This class have to be used for storing inner container while app was entirely finished.
 * Inner container must be same as in outer class. You can retain previously stored inner container,
 * set inner container manually or actually get inner container which is retained.
 */
public class RetainController implements Serializable {

    private String retainControllerTag;
    /**
     * Fragment for retaining inner container.
     */
    private transient RetainFragment retainFragment;

    /**
     * Retain inner container from finished app. Retain fragment will
     * be attached to the given context.
     *
     * @param context activity
     * @return inner container if available, null otherwise
     */
    public BaseInnerContainer retainInnerView(Context context) {
        if (context == null) return null;
        if (!(context instanceof Activity)) {
            Log.e("Passed context is not activity type, cannot retain inner view");
            return null;
        }

        // The tag is serialized while the fragment is transient, so a restored controller finds
        // the fragment it added earlier by looking it up with the stored tag.
        retainFragment = (RetainFragment) ((Activity) context).getFragmentManager().findFragmentByTag(retainControllerTag);

        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // The fragment's own toString() becomes the tag, and the same value is used for the
            // add transaction, so later lookups by retainControllerTag match it.
            retainControllerTag = retainFragment.toString();
            retainFragment.setFragmentTag(retainControllerTag);

            ((Activity) context).getFragmentManager().beginTransaction()
                    .add(android.R.id.content, retainFragment, retainFragment.getFragmentTag())
                    .commit();
        }

        // commit() is asynchronous, so a fragment created just above may not be attached yet when
        // this returns.
        return retainFragment.getInnerContainer();
    }

    /**
     * Set inner view to the outer container.
     *
     * @param baseInnerContainer inner container
     */
    public void setInnerContainer(BaseInnerContainer baseInnerContainer) {
        // Calls made before retainInnerView() are silently dropped.
        if (retainFragment == null) return;
        retainFragment.setInnerContainer(baseInnerContainer);
    }

    /**
     * Retrieve already retained inner view.
     *
     * @return inner container if available, null otherwise
     */
    public BaseInnerContainer getInnerContainer() {
        if (retainFragment == null) return null;
        return retainFragment.getInnerContainer();
    }
}
