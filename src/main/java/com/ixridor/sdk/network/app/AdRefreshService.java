/*
 * Runs a repeating ad request loop on top of ObservableService. Each ContractNetworkTask is built
 * by getRequest, gets its JSON body from the ContractParameterListener in doBeforeExecution, and
 * reports back through successListener or errorListener. Both listeners clear the previous
 * interval and impression URL, hand the parsed entity or the error to observers, and then call
 * scheduleNextGetInfo, which picks the next delay from the refresh interval the server returned.
 * timerStop holds the absolute time of the next request so that pause and resume can reschedule
 * against it. A parameter listener must be set before the service starts, because getRequest and
 * doBeforeExecution call it directly.
 */
package com.ixridor.sdk.network.app;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.CoreConstants;

import java.io.Serializable;

public class AdRefreshService extends ObservableService<ContractNetworkTask> implements Serializable {
    private static final String TAG = AdRefreshService.class.getSimpleName();

    protected long timerStop;
    /**
     * Remaining wait captured on pause; onResumeService recomputes the wait from timerStop and
     * does not read this value.
     */
    protected long timerPauseOffset = 0;

    protected String contractImpressionUrl;
    /**
     * Refresh interval in seconds as sent by the server (scheduleNextGetInfo multiplies it by
     * 1000); -1 means none was received.
     */
    protected long contractRefreshInterval = -1;

    public static final String INSTANCE_KEY_STOP = "instance_key_stop";

    /**
     * Lower bound, in milliseconds, for the delay used when resuming.
     */
    public static final int DEFAULT_DELAY = 1000; // millis

    protected transient ContractParameterListener contractParameterListener;

    public void setContractParameterListener(ContractParameterListener contractParameterListener) {
        this.contractParameterListener = contractParameterListener;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    transient SuccessListener<AdServingEntity> successListener = new SuccessListener<AdServingEntity>() {
        @Override
        public void onSuccess(NetworkTask request, NetworkResponse<AdServingEntity> response) {
            resetParams();

            // With no parameter listener the cycle ends here: nothing is observed and no further
            // request is scheduled.
            if (contractParameterListener == null) {
                return;
            }
            // The flag was recorded in doBeforeExecution; when this request carried custom data,
            // the SDK class is told it has been sent.
            if(((ContractNetworkTask) request).isCustomDataSet()) {
                AdformSDK.setCustomDataAsSent();
            }

            AdServingEntity adEntity = response.getEntity();
            // The interval is only replaced when the response holds an ad entity; otherwise it
            // stays -1 from resetParams, and the default refresh time is used.
            if (adEntity != null && adEntity.getAdEntity() != null) {
                contractRefreshInterval = adEntity.getAdEntity().getRefreshInterval();
            }

            contractImpressionUrl = AdServingEntity.getImpressionUrl(adEntity);

            triggerObservers(adEntity);
            scheduleNextGetInfo();
        }
    };

    transient ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onError(NetworkTask request, NetworkError error) {
            resetParams();

            if (contractParameterListener == null) {
                return;
            }
            notifyError(error);
            scheduleNextGetInfo();
        }
    };

    protected void resetParams() {
        contractRefreshInterval = -1;
        contractImpressionUrl = null;
    }

    protected void scheduleNextGetInfo() {
        // Traced cases. An interval of 0 freezes the service. An interval of -1 (nothing received)
        // uses CoreConstants.REFRESH_SECONDS. An interval of 15 gives a 15000 ms delay. Any other
        // negative value gives a delay of 0, which sends the request at once before any request
        // has gone out, but freezes the service once requestSequenceNumber is above 0.
        long delay = contractRefreshInterval > -1 ? contractRefreshInterval : 0;
        if (contractRefreshInterval == 0) {
           freezeService();
            return;
        }
        // No interval received: fall back to 30 seconds
        if (contractRefreshInterval == -1) {
            delay = CoreConstants.REFRESH_SECONDS;
        }
        if (delay == 0 && requestSequenceNumber > 0) {
            freezeService();
            return;
        }
        // timerStop is kept as an absolute time so that a pause followed by a resume can tell how
        // much of the wait remains.
        timerStop = getCurrent() + delay * 1000;
        scheduleRequest(getRequest(), timerStop - getCurrent());
    }

    @Override
    protected ContractNetworkTask doBeforeExecution(ContractNetworkTask networkTask) {
        try {
            RequestPropertyBuilder2 requestPropertyBuilder;
            requestPropertyBuilder = contractParameterListener.getRequestProperties();
            String params = requestPropertyBuilder.build();
            Log.debugWarning("Request params: " + params);
            // Stored on the task so the success listener can tell whether this particular request
            // carried custom data.
            networkTask.setCustomDataSet(requestPropertyBuilder.hasCustomData());
            networkTask.setJsonEntity(params);
            return networkTask;
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage());
        }
        return null;

    }

    protected ContractNetworkTask getRequest() {
        // If the URL properties fail to build, the request is still created, using the bare path.
        String urlProperties = null;
        try {
            urlProperties = contractParameterListener.getUrlProperties().build();
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage());
        }
        ContractNetworkTask request = new ContractNetworkTask(NetworkRequest.Method.POST, "adx/mobile/api/" + (urlProperties != null ? urlProperties : ""), AdServingEntity.class, AdServingEntity.responseParser);
        request.setSuccessListener(successListener);
        request.setErrorListener(errorListener);
        return request;
    }


    @Override
    protected void onStartService() {
        // The first request is scheduled with no delay.
        scheduleRequest(getRequest(), 0);
    }

    @Override
    protected void onStopService() {
        // Only the interval and impression URL are cleared; timerStop keeps its last value.
        resetParams();
    }

    @Override
    protected void onPauseService() {
        timerPauseOffset = timerStop - getCurrent();
    }

    @Override
    protected void onFreezeService() {

    }

    @Override
    protected void onResumeService() {
        // Examples: resumed with 5000 ms left before timerStop, the wait is 5000 ms; with 500 ms
        // left, it is raised to 1000 ms; after timerStop has passed, the negative value also
        // becomes 1000 ms.
        long executionTime = timerStop - getCurrent();
        scheduleRequest(getRequest(), executionTime > DEFAULT_DELAY ? executionTime : DEFAULT_DELAY);

    }


    private void notifyError(NetworkError error) {
        setChanged();
        notifyObservers(error);
    }

    /**
     * Number of requests issued so far, taken from the base class's sequence counter.
     */
    public int getLoadCount() {
        return requestSequenceNumber;
    }

    @Override
    public Status getStatus() {
        return super.getStatus();
    }

    public String getContractImpressionUrl() {
        return contractImpressionUrl;
    }

}
