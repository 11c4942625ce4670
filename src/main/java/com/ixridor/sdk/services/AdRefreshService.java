/*
 * Runs a repeating request loop in which each scheduled FullContractNetworkTask gets its URL from
 * the contract parameter listener and its JSON body in doBeforeExecution. The success or error
 * listener then decides when the next request runs. A successful response sets the refresh
 * interval and impression URL, passes the entity to observers and schedules the next request,
 * while a VAST wrapper is first resolved through VastWrapperController, whose callbacks finish the
 * same step. An empty response or an error goes through retryRequest, which may signal a video
 * fallback and retry at once, and the base service's start, pause, resume and stop hooks drive
 * scheduling and reset state.
 */
package com.ixridor.sdk.services;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.controllers.AbsLoaderController;
import com.ixridor.sdk.controllers.VastWrapperController;
import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BannerSizeEntity;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.tasks.FullContractNetworkTask;
import com.ixridor.sdk.utils.CoreConstants;

import java.io.Serializable;

/**
 * Core request service. Once started, the service periodically sends requests</br>
 * to adform's proposal engine depending on the received refresh interval</br>
 */
public class AdRefreshService extends ObservableService<FullContractNetworkTask> implements Serializable, VastWrapperController.VastWrapperServiceListener {

    public static final boolean DEBUG = false;
    public static final int DEFAULT_DELAY = 1000;

    /**
     * Absolute time, taken from getCurrent, at which the next scheduled request is due;
     * onResumeService uses it to compute the remaining wait.
     */
    protected long timerStop;
    protected long timerPauseOffset = 0l;
    /**
     * Seconds between requests taken from the last response: -1 means none was received, and 0
     * stops refreshing.
     */
    protected long contractRefreshInterval = -1;
    protected String contractImpressionUrl;
    /**
     * These fields are transient, so they are null after deserialization; getRequest and onSuccess
     * rebuild what they need, while the listener fields stay null until their setters run again.
     */
    protected transient ContractParameterListener contractParameterListener;
    protected transient AbsLoaderController.ParamListener paramListener;
    protected transient VideoFallbackListener videoFallbackListener;

    protected transient VastWrapperController mVastWrapperController;

    protected BannerSizeEntity bannerSize;

    public AdRefreshService() {
        mVastWrapperController = createVastWrapperController();
    }

    /**
     * Example: an interval of 30 gives a delay of 30000 ms from now, -1 uses
     * CoreConstants.REFRESH_SECONDS, and 0 freezes the service with no further request.
     */
    protected void scheduleNextGetInfo() {
        long requestDelay = contractRefreshInterval > -1 ? contractRefreshInterval : 0;
        if (contractRefreshInterval == 0) {
            freezeService();
            return;
        }
        if (contractRefreshInterval == -1) {
            requestDelay = CoreConstants.REFRESH_SECONDS;
        }

        // A zero delay can still arise here, for example when an interval below -1 is turned into
        // 0 by the ternary above; once a request has been counted, the service freezes instead of
        // firing again immediately.
        if (requestDelay == 0 && requestSequenceNumber > 0) {
            freezeService();
        } else {
            // timerStop is stored so onResumeService can continue with the remaining time rather
            // than a fresh full interval.
            timerStop = getCurrent() + requestDelay * 1000;
            scheduleRequest(getRequest(), timerStop - getCurrent());
        }
    }

    protected FullContractNetworkTask getRequest() {

        // Field initializers of transient fields do not run on deserialization, so the listeners
        // are rebuilt lazily here before being attached to the new task.
        if (successListener == null) {
            successListener = createSuccessListener();
        }
        if (errorListener == null) {
            errorListener = createErrorListener();
        }

        // The URL is null when no parameter listener is set or its builder throws, and the task is
        // built anyway.
        FullContractNetworkTask getTask = new FullContractNetworkTask(getUrlProperties());
        getTask.setSuccessListener(successListener);
        getTask.setErrorListener(errorListener);
        return getTask;
    }

    /**
     * Returns null, after logging the message, when the builder rejects its input with
     * IllegalArgumentException.
     */
    String getUrlProperties() {

        if (contractParameterListener == null) {
            return null;
        }

        try {
            if (contractParameterListener.getUrlProperties() == null) {
                return null;
            }
            return contractParameterListener.getUrlProperties().build();
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage());
            return null;
        }
    }

    protected void resetParams() {
        contractRefreshInterval = -1;
        contractImpressionUrl = null;
    }

    @Override
    protected FullContractNetworkTask doBeforeExecution(FullContractNetworkTask networkTask) {
        try {
            if (contractParameterListener == null) {
                return null;
            }
            RequestPropertyBuilder2 builder = contractParameterListener.getRequestProperties();
            String params = builder.build();
            Log.debugWarning("Request params: " + params);
            // onSuccess reads this flag back, so custom data is marked as sent only after a
            // successful response.
            networkTask.setCustomDataSet(builder.hasCustomData());
            networkTask.setJsonEntity(params);
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage());
            return null;
        }
        return networkTask;
    }

    @Override
    protected void onStartService() {
        // The first request after start is scheduled with no delay.
        scheduleRequest(getRequest(), 0);
    }

    @Override
    protected void onStopService() {
        resetParams();
        if (mVastWrapperController != null) {
            mVastWrapperController.onStopService();
        }
    }

    @Override
    protected void onPauseService() {
        timerPauseOffset = timerStop - getCurrent();
        if (mVastWrapperController != null) {
            mVastWrapperController.onPauseService();
        }
    }

    @Override
    protected void onFreezeService() {
    }

    @Override
    protected void onResumeService() {
        long timerOffset = timerStop - getCurrent();
        // Waits at least DEFAULT_DELAY ms: if the due time has already passed, the offset is
        // negative and the request runs after 1000 ms.
        scheduleRequest(getRequest(), timerOffset > DEFAULT_DELAY ? timerOffset : DEFAULT_DELAY);
    }

    private void notifyError(NetworkError ex) {
        setChanged();
        notifyObservers(ex);
    }

    /**
     * Returns count of requests to adform's proposal engine
     *
     * @return - {@link Integer} Count of 'doload' requests
     */
    public int getLoadCount() {
        return requestSequenceNumber;
    }

    /**
     * Returns current state of refresh service
     *
     * @return - Full description can be found here: {@link com.ixridor.sdk.entities.ObservableService.Status}
     */
    @Override
    public Status getStatus() {
        return super.getStatus();
    }

    /**
     * Returns contract impression URL received from the proposal engine
     *
     * @return - {@link String} Contract impression URL (or null if no contract)
     */
    public String getContractImpressionUrl() {
        return contractImpressionUrl;
    }

    /**
     * Allows to set a listener that gets adform parameters from adform SDK
     *
     * @param contractParameterListener - {@link com.ixridor.sdk.interfaces.ContractParameterListener}
     */
    public void setContractParameterListener(ContractParameterListener contractParameterListener) {
        this.contractParameterListener = contractParameterListener;
    }

    transient SuccessListener successListener = createSuccessListener();

    private SuccessListener createSuccessListener() {
        return new SuccessListener() {

            @Override
            public void onSuccess(NetworkTask request, NetworkResponse networkResponse) {

                ContractResponse response = (ContractResponse) networkResponse;
                AdformEnum.BannerType bannerType = response.getBannerType();

                // Resetting first means a response without an ad entity leaves the interval at -1,
                // so the next request uses the default refresh time.
                resetParams();
                if (contractParameterListener == null) {
                    return;
                }

                if (((ContractNetworkTask) request).isCustomDataSet()) {
                    AdformSDK.setCustomDataAsSent();
                }

                if (response.getEntity() != null) {

                    if (response.getEntity() instanceof AdServingEntity) {
                        AdServingEntity entity = (AdServingEntity) response.getEntity();
                        if (entity.getAdEntity() != null) {
                            contractRefreshInterval = entity.getAdEntity()
                                    .getRefreshInterval();
                            bannerSize = entity.getAdEntity().getBannerSizeEntity();
                        }
                        contractImpressionUrl = AdServingEntity.getImpressionUrl(entity);
                    } else if (response.getEntity() instanceof VASTRoot) {
                        VASTRoot vastRoot = (VASTRoot) response.getEntity();

                        if (mVastWrapperController == null) {
                            mVastWrapperController = createVastWrapperController();
                        }
                        boolean isWrapper = mVastWrapperController.isVastWrapper(vastRoot);
                        // A wrapper returns here without scheduling; onVastWrapperResponse or
                        // onVastWrapperError later notifies observers and schedules the next
                        // request.
                        if (isWrapper) { // trigger observer only if no wrapper is present
                            mVastWrapperController.loadWrapper(vastRoot, true);
                            return;
                        }
                    }

                    triggerObservers(response.getEntity());
                    scheduleNextGetInfo();

                } else {
                    // An empty entity passes the response's banner type so that a video response
                    // can try the fallback.
                    retryRequest(null, bannerType);
                }
            }
        };
    }

    private VastWrapperController createVastWrapperController() {
        VastWrapperController controller = new VastWrapperController();
        controller.setListener(this);
        return controller;
    }

    transient ErrorListener errorListener = createErrorListener();

    private ErrorListener createErrorListener() {
        return new ErrorListener() {
            @Override
            public void onError(NetworkTask request, NetworkError error) {

                resetParams();
                if (contractParameterListener == null) {
                    return;
                }
                // The error path passes no banner type, so the video fallback branch in
                // retryRequest never applies to network errors.
                retryRequest(error, null);
            }
        };
    }

    void retryRequest(NetworkError error, AdformEnum.BannerType bannerType) {
        if (bannerType == AdformEnum.BannerType.VIDEO) {
            // Fallback needs a fallback master tag id other than -1, and the current request must
            // not already be flagged as the fallback.
            if (paramListener != null && paramListener.getFallbackMasterTagId() != -1 && !paramListener.isThisFallback()) {
                onVideoFallback();
                // Retry request.
                scheduleRequest(getRequest(), 0);
                return;
            }
        }

        // Otherwise any error goes to observers before the normal schedule, which uses the default
        // interval because both callers reset the parameters first.
        if (error != null) {
            notifyError(error);
        }
        scheduleNextGetInfo();
    }

    public void setParamListener(AbsLoaderController.ParamListener paramListener) {
        this.paramListener = paramListener;
    }

    void onVideoFallback() {
        if (videoFallbackListener != null) {
            videoFallbackListener.onVideoFallback();
        }
    }

    public void setVideoFallbackListener(VideoFallbackListener videoFallbackListener) {
        this.videoFallbackListener = videoFallbackListener;
    }

    @Override
    public void onVastWrapperResponse(VASTRoot vastRoot) {
        triggerObservers(vastRoot);
        // Completes the step that a wrapper response deferred in onSuccess; the interval was reset
        // there, so the default refresh time applies.
        scheduleNextGetInfo();
    }

    @Override
    public void onVastWrapperError(NetworkError ex) {
        notifyError(ex);
        scheduleNextGetInfo();
    }

    public interface VideoFallbackListener {
        public void onVideoFallback();
    }
}
