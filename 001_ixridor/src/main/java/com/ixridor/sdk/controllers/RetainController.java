/*
 * Keeps a BaseInnerContainer in a RetainFragment attached to the activity, located by a tag that
 * is serialized while the fragment reference is not. retainInnerView must run first, because until
 * it has found or created the fragment the setter does nothing and the getter returns null.
 */
package com.ixridor.sdk.controllers;

import android.app.Activity;
import android.content.Context;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.helpers.RetainFragment;
import com.ixridor.sdk.network.utils.Log;

import java.io.Serializable;

public class RetainController implements Serializable {

    private transient RetainFragment retainFragment;
    private String retainControllerTag;


    /**
     * Returns null for a null or non-Activity context. When no fragment carries the stored tag, a
     * new one is created, tagged with its own toString and added to the content view; commit only
     * schedules that transaction.
     */
    public BaseInnerContainer retainInnerView(Context context) {
        if (context == null) {
            return null;
        }

        if (!(context instanceof Activity)) {
            Log.e("Passed context is not activity type, cannot retain inner view");
            return null;
        }
        retainFragment = (RetainFragment) ((Activity) context).getFragmentManager().findFragmentByTag(retainControllerTag);

        // first time init, create the retain fragment
        if (retainFragment == null) {

            // add the fragment

            retainFragment = new RetainFragment();

            retainControllerTag = retainFragment.toString();

            retainFragment.setFragmentTag(retainControllerTag);

            ((Activity) context).getFragmentManager().beginTransaction().add(android.R.id.content, retainFragment, retainFragment.getFragmentTag()).commit();
        }

        return retainFragment.getInnerContainer();
    }

    public void setInnerContainer(BaseInnerContainer baseInnerContainer) {
        if (retainFragment == null) {
            return;
        }
        retainFragment.setInnerContainer(baseInnerContainer);
    }


    public BaseInnerContainer getInnerContainer() {
        if (retainFragment == null) {
            return null;
        }
        return retainFragment.getInnerContainer();
    }
}
