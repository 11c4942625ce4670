/*
 * Fetches the ad contract (the AdServingEntity) and passes the ad source URL to one
 * ContentLoaderListener. getContractTask builds a POST task from the request builder's JSON; the
 * caller runs it with loadContent. On success the entity is stored and its source is reported. A
 * network error clears the stored entity and reports failure. The task's start and finish
 * callbacks set the isLoading flag. loadDebugContent skips the network and builds the entity
 * locally. The last entity can be reset, saved to a Bundle and restored.
 */
package com.ixridor.sdk.utils.managers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.app.ContractNetworkTask;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.LoadingStateListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder;

/**
 * Content load manager, used for loading the contract data - parameters for an ad.
 */
public class ContentLoadManager implements ErrorListener, LoadingStateListener {

    public class ContentLoadException extends Exception {
        public ContentLoadException(String msg) {
            super(msg);
        }
    }

    public static final String INSTANCE_LAST_ADSERVING_ENTITY = "INSTANCE_LAST_ADSERVING_ENTITY";

    private ContentLoaderListener mListener;

    private boolean isLoading = false;

    private AdServingEntity mLastAdServingResponse;

    public ContentLoadManager() {

    }

    public interface ContentLoaderListener {
        public void onContentLoadSuccessful(String urlStr);

        public void onContentLoadFailed();
    }

    /**
     * A null task is only logged. No callback reaches the listener, so the caller is never told
     * that nothing was loaded.
     */
    public void loadContent(NetworkTask<?> getTask)
            throws ContentLoadException {
        if (getTask == null) {
            Log.e("Error loading content.");
            return;
        }
        getTask.execute();
    }

    public void loadDebugContent(int masterTagId){
        // The listener is called before this method returns, so it must be set before this call to
        // receive the result.
        this.mLastAdServingResponse = Utils.formDebugAdServing(masterTagId);

        if (mListener != null) {
            mListener.onContentLoadSuccessful(this.mLastAdServingResponse.getAdEntity().getTagDataEntity()
                    .getSrc());
        }
    }

    public ContractNetworkTask getContractTask(String type, RequestPropertyBuilder builder,
                                               Context context, int masterTagId, Dimen placementSize) throws ContentLoadException {
        String jsonData = null;
        try {
        	// A null builder is turned into the same ContentLoadException as a builder that fails
        	// to build; here the message ends with an empty detail.
        	if (builder == null) {
        		throw new AdParameterException("");
        	}  else {
        		jsonData = builder.build();
        	}
        } catch (AdParameterException e) {
            throw new ContentLoadException("Error loading contract. Mandatory parameters are missing. " +
                    e.getMessage());
        }
        Log.d("Generated params: "+jsonData);
        // A null type gives the bare path "adx/mobile/api/".
        String contractUrl = "adx/mobile/api/" + (type != null ? type : "");
        ContractNetworkTask getTask = new ContractNetworkTask(NetworkRequest.Method.POST, contractUrl,
                AdServingEntity.class, AdServingEntity.responseParser);
        getTask.setJsonEntity(jsonData);
        // builder cannot be null here, because the null case has already thrown above.
        getTask.setCustomDataSet(builder.hasCustomData());
        getTask.setSuccessListener(new SuccessListener<AdServingEntity>() {
            @Override
            public void onSuccess(NetworkTask request, NetworkResponse<AdServingEntity> response) {
                // An empty response does nothing: the previous entity is kept and the listener is
                // not called.
                if (response != null && response.getEntity() != null) {
                    // Custom data is marked as sent only after a successful response that carried
                    // it.
                    if (((ContractNetworkTask)request).isCustomDataSet()) {
                        AdformSDK.setCustomDataAsSent();
                    }
                    mLastAdServingResponse = response.getEntity();
                    if (mListener != null) {
                        mListener.onContentLoadSuccessful(
                                AdServingEntity.getSource(mLastAdServingResponse));
                    }
                }
            }
        });
        // The manager gets the task's start, finish and error callbacks, so one manager should
        // drive one task at a time.
        getTask.setLoadingStateListener(this);
        getTask.setErrorListener(this);
        return getTask;
    }

    @Override
    public void onError(NetworkTask request, NetworkError error) {
        // Clearing the entity makes getLastAdServingResponse return null after a failed load.
        mLastAdServingResponse = null;
        if (mListener != null) {
            mListener.onContentLoadFailed();
        }
    }

    @Override
    public void onStart(NetworkTask request) {
        isLoading = true;
    }

    @Override
    public void onFinish(NetworkTask request) {
        isLoading = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public AdServingEntity getLastAdServingResponse() {
        if (mLastAdServingResponse != null) {
            return mLastAdServingResponse;
        }
        return null;
    }

    public void setListener(ContentLoaderListener listener) {
        this.mListener = listener;
    }

    public void resetLoadedContent() {
        mLastAdServingResponse = null;
    }

    public Bundle getSaveInstanceBundle() {
        Bundle bundle = new Bundle();
        // The stored entity may be null, and it is saved as null.
        bundle.putSerializable(INSTANCE_LAST_ADSERVING_ENTITY, mLastAdServingResponse);
        return bundle;
    }

    public void restoreInstanceWithBundle(Bundle bundle) {
        if (bundle == null) return;
        // A bundle without the key leaves the entity null.
        mLastAdServingResponse = (AdServingEntity) bundle.getSerializable
                (INSTANCE_LAST_ADSERVING_ENTITY);
    }
}
