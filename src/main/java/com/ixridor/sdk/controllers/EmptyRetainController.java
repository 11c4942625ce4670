package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * RetainController of a view that must not keep its container across a recreation (AdInlineLW,
 * whose list rows are recycled): nothing is retained and no retain fragment is added.
 */
public class EmptyRetainController extends RetainController {

    @Override
    public BaseInnerContainer retainInnerView(Context context) {
        return null;
    }

    @Override
    public void setInnerContainer(BaseInnerContainer baseInnerContainer) {
    }

    @Override
    public BaseInnerContainer getInnerContainer() {
        return null;
    }
}
