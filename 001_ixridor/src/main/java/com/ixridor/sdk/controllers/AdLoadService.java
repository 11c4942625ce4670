/*
 * Fetches an ad contract. load() reads the JSON body and URL parameters from a
 * ContractParameterListener, wraps them in a ContractNetworkTask, and runs it. On success, the
 * AdServingEntity goes to the Listener, and the SDK's custom data is marked as sent if this
 * request carried it. Missing parameters, exceptions while building them, and network errors all
 * go through reportFail, which notifies the listener if one is set and logs the message.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.app.ContractNetworkTask;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.network.utils.Log;

public class AdLoadService {

    private Listener listener;
    protected transient ContractParameterListener contractParameterListener;

    /**
     * Load received ads server entity.
     */
    public void load() {
        if (contractParameterListener == null) {
            reportFail("Contract parameter provider is not hooked!");
            return;
        }

        String params = null;
        String urlParams = null;
        boolean isCustomDataSet = false;
        try {
            // getRequestProperties is called twice, once for the custom-data flag and once for the
            // JSON, and each call builds its properties anew.
            isCustomDataSet = contractParameterListener.getRequestProperties().hasCustomData();

            params = contractParameterListener.getRequestProperties().build();
            urlParams = contractParameterListener.getUrlProperties().build();
        } catch (IllegalArgumentException e) {
            reportFail("Error getting request parameters. " + e.getMessage());
            return;
        } catch (NullPointerException e) {
            reportFail("Error getting request parameters. ");
            return;
        }

        ContractNetworkTask task = getContractTask(params, urlParams, isCustomDataSet);
        task.execute();
    }

    /**
     * Overridable so that subclasses can change how the task is built. Here the banner type is
     * always BANNER.
     */
    protected ContractNetworkTask getContractTask(String params, String urlParams, boolean isCustomDataSet) {
        Log.debugWarning("Generated params: " + params);

        ContractNetworkTask task = new ContractNetworkTask(AdInline.BannerType.BANNER, urlParams);
        task.setJsonEntity(params);
        task.setCustomDataSet(isCustomDataSet);
        task.setSuccessListener(successListener);
        task.setErrorListener(errorListener);
        return task;
    }

    private void reportFail(String error) {
        if (listener != null) {
            listener.onLoadFail(error);
        }
        Log.e(error);
    }

    public void setContractParameterListener(ContractParameterListener contractParameterListener) {
        this.contractParameterListener = contractParameterListener;
    }

    /**
     * Sets adform banner view listener to pass ads loading information.
     *
     * @param adListener the ad listener
     */
    public void setListener(Listener adListener) {
        this.listener = adListener;
    }

    private SuccessListener<AdServingEntity> successListener = new SuccessListener<AdServingEntity>() {

        @Override
        public void onSuccess(NetworkTask request, NetworkResponse<AdServingEntity> response) {
            // A null response or entity is dropped silently: the listener is told neither success
            // nor failure.
            if (response != null && response.getEntity() != null) {
                // This cast relies on the request being the ContractNetworkTask built by
                // getContractTask.
                boolean isCustomDataSet = ((ContractNetworkTask) request).isCustomDataSet();
                if (isCustomDataSet) {
                    AdformSDK.setCustomDataAsSent();
                }
                if (listener != null) {
                    listener.onLoadSuccess(response.getEntity());
                }
            }
        }
    };

    private ErrorListener errorListener = new ErrorListener() {

        @Override
        public void onError(NetworkTask request, NetworkError error) {
            // A null error message becomes an empty string, so the report reads "Error loading
            // contract. ".
            reportFail("Error loading contract. " + ((error.getMessage() != null) ? error.getMessage() : ""));
        }
    };


    /**
     * Listener interface, for to retrieving information about ads loading process.
     */
    public interface Listener {

        /**
         * Pass success ads loading signal.
         */
        void onLoadSuccess(AdServingEntity adServingEntity);

        /**
         * Pass loading fail.
         *
         * @param contractError the contract error
         */
        void onLoadFail(String contractError);
    }
}
