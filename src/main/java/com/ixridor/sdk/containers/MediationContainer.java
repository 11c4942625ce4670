/*
 * Wraps a view from a mediation class so it can sit in the inner-container hierarchy. The
 * constructor creates that view by reflection through a public constructor that takes a Context,
 * lets the creation object set its id and response callbacks, and adds it as a child. load starts
 * loading through the same creation object. Lifecycle calls are forwarded by reflection to resume,
 * pause and destroy methods when the class has them, and any parameter update simply reports
 * ready.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.view.View;

import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationResponse;
import com.ixridor.sdk.network.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediationContainer extends BaseInnerContainer {
    /**
     * Must be a View, because the constructor casts it and adds it as a child.
     */
    private final Object mediatedObject;
    /**
     * Lets only the first load completion reach the loader listener, even if the network reports
     * several.
     */
    private boolean firstLoad = true;

    private InnerLoaderListener innerLoaderListener;
    private InnerStateListener innerStateListener;

    private AdformMediationCreation mediationCreation;

    public MediationContainer(Context context, AdformMediationCreation creation) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        super(context);
        this.mediationCreation  = creation;

        Class<?> cls = creation.getMediationClass();
        // Throws NoSuchMethodException when the class has no public constructor taking a Context;
        // the caller must handle it.
        Constructor<?> cons = cls.getConstructor(Context.class);
        mediatedObject = cons.newInstance(getContext());
        creation.prepareMediationId(mediatedObject, "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
        // mediationResponse is a field initializer, so it is already set by the time this line
        // runs.
        creation.prepareMediationNetwork(mediatedObject, mediationResponse);
        addView((View)mediatedObject);
    }

    public void setInnerLoaderListener(InnerLoaderListener loaderListener) {
        innerLoaderListener = loaderListener;
    }

    public void setInnerStateListener(InnerStateListener stateListener) {
        innerStateListener = stateListener;
    }

    public void load() {
        mediationCreation.load(mediatedObject);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A class without a public no-argument resume is skipped, and exceptions thrown inside
            // the call arrive wrapped in InvocationTargetException and are ignored too.
            Method resume = mediatedObject.getClass().getMethod("resume");
            resume.invoke(mediatedObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            /*no op*/
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Method resume = mediatedObject.getClass().getMethod("pause");
            resume.invoke(mediatedObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            /*no op*/
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void updateParams(int ... propertyIndexesToUpdate) {
        // There are no mraid parameters here, so any update counts as ready.
        if (innerLoaderListener != null) {
            innerLoaderListener.onReady(this);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The mediated view is removed from the layout before its own destroy runs, if it has one.
        removeAllViews();
        try {
            Method destroy = mediatedObject.getClass().getMethod("destroy");
            destroy.invoke(mediatedObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            /*no op*/
        }
    }

    private final MediationResponse mediationResponse = new MediationResponse() {
        @Override
        public void onLoadFailed(String reason) {
            Log.debugError("Error loading mediation:" + reason);
        }

        @Override
        public void onLoadComplete() {
            if (firstLoad) {
                firstLoad = false;
                innerLoaderListener.onLoadComplete(MediationContainer.this);
            }
        }

        @Override
        public void onOpen() {
            innerStateListener.onOpen();
        }

        @Override
        public void onClose() {
            innerStateListener.onClose();
        }
    };
}
