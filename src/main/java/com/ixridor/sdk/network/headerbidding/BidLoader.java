/*
 * Runs one header-bidding request. The first requestBids call only loads the advertising ID; the
 * ID callback then calls requestBids again, which builds a JSON body and URL parameters from the
 * BidRequest settings, device, app and consent data, and starts a ContractNetworkTask. A
 * single-thread scheduled worker runs a timeout alongside the network task, and both share
 * timedOut and worker under the BidLoader monitor. stopTimeout returns false once the timeout has
 * fired, so a network result that arrives later is dropped. The listener gets exactly one of
 * onSuccess or onFail per path, and only if it is not null.
 */
package com.ixridor.sdk.network.headerbidding;

import android.content.Context;
import android.os.Build;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BidResponse;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.mraid.properties.CombinedMraidProperty;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.mraid.properties.RTBAdvertisingProperty;
import com.ixridor.sdk.network.mraid.properties.RTBCarrierProperty;
import com.ixridor.sdk.network.mraid.properties.RTBConnectionType;
import com.ixridor.sdk.network.mraid.properties.RTBDeviceType;
import com.ixridor.sdk.network.mraid.properties.RTBGeoProperty;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.services.AdvertisingIdTask;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BidLoader {

    /**
     * Message passed to onFail when the scheduled timeout fires.
     */
    private static final String TIMEOUT_ERROR = "timeout";
    private final BidRequest mBidRequest;


    /**
     * Replaced on every getRequestProperties call and read by getUrlProperties, so the URL builder
     * always reflects the most recent request build.
     */
    private ContractProperties      mContractProperties;

    private Context                 context;
    private BidLoadListener   listener;
    /**
     * Scheduler that holds the pending timeout; startTimeout replaces it on each request.
     */
    private ScheduledExecutorService worker;

    private ContractNetworkTask     contractTask;
    private MraidDeviceIdProperty   advertiserId;
    private AdvertisingIdTask advertisingIdTask;

    /**
     * Set by the advertising ID callback and never cleared, so only the first requestBids call
     * detours through loadAdvertiserId.
     */
    private boolean advertisedIdTaskFinished = false;
    /**
     * Guarded by the BidLoader monitor: set by timeoutTask, cleared in startTimeout, and read in
     * stopTimeout.
     */
    private boolean timedOut = false;
    /**
     * Request time in seconds, captured before the parameters are built and later passed into
     * BidResponse.
     */
    private long    requestTimestamp;

    /**
     * Runs on the worker thread and locks the BidLoader, so it cannot interleave with stopTimeout.
     * It acts only when a contract task exists and its thread is not interrupted; shutdownNow in
     * stopTimeout sets that interrupt. timedOut is set first so that any later success or error is
     * dropped, and then the task is cancelled and the failure is reported.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            synchronized (BidLoader.this) {
                if (contractTask != null && !Thread.currentThread().isInterrupted()) {
                    timedOut = true;
                    // shutdown stops the worker from accepting further tasks and lets this running
                    // task finish.
                    worker.shutdown();
                    contractTask.cancel(true);
                    if (listener != null) {
                        listener.onFail(TIMEOUT_ERROR);
                    }
                }
            }
        }
    };
    /**
     * Bid loader constructor.
     *
     * @param context application context.
     * @param bidRequest bid request parameters.
     */
    public BidLoader(Context context, BidRequest bidRequest) {

        // Both arguments are checked before anything is stored, and each null throws
        // IllegalArgumentException.
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        if (bidRequest == null) {
            throw new IllegalArgumentException("adRequest can not be null");
        }

        this.context = context;
        mBidRequest = bidRequest;

        // VIDEO placements are rejected here, so the constructor throws and no loader is returned.
        if(bidRequest.placementType == AdformEnum.PlacementType.VIDEO) {
            throw new IllegalStateException("Video type is not supported");
        }
    }

    /**
     * For example, the first call goes to loadAdvertiserId and returns. The ID callback then sets
     * advertisedIdTaskFinished and calls this method again, and that call builds the parameters,
     * runs the task and starts the timeout.
     */
    public void requestBids() {

        // Only logs a warning; execution continues below either way.
        if (contractTask != null || advertisingIdTask !=null) {
            Log.w("Bid request is already active");
        }

        if (!advertisedIdTaskFinished) {
            loadAdvertiserId();
            return;
        }


        // Taken before the parameters are built, so getTimeToRespond counts the build time as well
        // as the network time.
        requestTimestamp = getCurrentTimestamp();

        boolean bodyParamsAvailable = false;
        String jsonEntity = null;
        String urlParams = null;

        try {
            // Each getRequestProperties call creates a new ContractProperties and builder, so
            // hasCustomData and build read separate instances. The last call leaves
            // mContractProperties ready for getUrlProperties on the next line.
            bodyParamsAvailable = getRequestProperties().hasCustomData();
            jsonEntity = getRequestProperties().build();
            urlParams = getUrlProperties().build();

        } catch (IllegalArgumentException iae) {
            // On either failure no task runs and no timeout starts; only IllegalArgumentException
            // adds its message to the report.
            reportFail("Error getting request parameters. " + iae.getMessage());
            return;
        } catch (NullPointerException ne) {
            reportFail("Error getting request parameters. ");
            return;
        }

        // The task is executed before startTimeout, so the timer begins only after the request has
        // been launched.
        contractTask = getContractTask(jsonEntity, urlParams, bodyParamsAvailable);
        contractTask.execute();

        startTimeout();
    }

    private void startTimeout() {
        // The timeout is in milliseconds. A value of 0 or less schedules nothing, so only the
        // network result ends the request.
        int timeOut = mBidRequest.coreParameterController.getRequestTimeOut();

        // Cancels any earlier worker and clears timedOut under the lock, so a timeout from a
        // previous request cannot make stopTimeout drop this result.
        synchronized (this) {
            if (worker != null && !worker.isShutdown()) {
                worker.shutdownNow();
            }
            timedOut = false;
        }

        // For example, 3000 runs timeoutTask 3000 ms after scheduling unless stopTimeout shuts the
        // worker down first.
        if (timeOut > 0) {
            worker = Executors.newSingleThreadScheduledExecutor();
            worker.schedule(timeoutTask, timeOut, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancels the pending timeout. Returns false when the timeout has already reported, so the
     * caller's result is dropped.
     */
    private synchronized boolean stopTimeout() {
        if (timedOut) {
            return false;
        }
        // shutdownNow drops the scheduled timeout, or interrupts it if it is already running, and
        // timeoutTask checks for that interrupt.
        if (worker != null && !worker.isShutdown()) {
            worker.shutdownNow();
        }
        return true;
    }

    private void loadAdvertiserId() {
        // Returns early while an ID load is running, so repeated requestBids calls do not start a
        // second task.
        if (advertisingIdTask != null && advertisingIdTask.isRunning()) {
            return;
        }

        advertisingIdTask = new AdvertisingIdTask(context, new AdvertisingIdTask.Listener() {
            @Override
            public void onFinish(MraidDeviceIdProperty advertisingId) {
                // The flag is set before requestBids is called again, so that call goes on to the
                // request instead of returning here.
                advertisingIdTask = null;
                advertisedIdTaskFinished = true;
                advertiserId = advertisingId;

                requestBids();
            }
        });

        advertisingIdTask.execute();
    }

    /**
     * Add listener that is triggered when bid request is completed.
     *
     * @param listener listener that is triggered when bid request is completed.
     */
    public void setListener(BidLoadListener listener) {
        // May be null; every report path checks for null and then discards the result.
        this.listener = listener;
    }
    /**
     * Create the contract network task.
     *
     * @return contract network task with listeners attached.
     */
    protected ContractNetworkTask getContractTask(String jsonEntity, String urlParams, boolean bodyParamsAvailable) {
        Log.debugWarning("Generated params: " + jsonEntity);
        // initialize task and add final information to the tag
        ContractNetworkTask contractTask = new ContractNetworkTask(urlParams);
        contractTask.setJsonEntity(jsonEntity);
        contractTask.setCustomDataSet(bodyParamsAvailable);
        // These are the field listeners below, which share the timeout state with timeoutTask.
        contractTask.setSuccessListener(successListener);
        contractTask.setErrorListener(errorListener);

        return contractTask;
    }

    /**
     * Get basic request properties builder.
     *
     * @return basic request properties builder.
     * @throws IllegalArgumentException. In case errors while getting parameters.
     */
    public RequestPropertyBuilder2 getRequestProperties() throws IllegalArgumentException {

        // Rebuilt on every call from the BidRequest controller and placement type, and overwrites
        // the field that getUrlProperties reads.
        mContractProperties = new ContractProperties(context);
        mContractProperties.setMasterTagId(mBidRequest.coreParameterController.getMasterTagId());
        mContractProperties.setPlacementType(mBidRequest.placementType);

        // pulling initial params.
        mContractProperties.setAdSize(mBidRequest.coreParameterController.getAdSize());
        mContractProperties.setSupportedAdSizes(mBidRequest.coreParameterController.getAdSupportedSizes());
        mContractProperties.setEnableAdditionalDimensions(mBidRequest.coreParameterController.isEnableAdditionalDimensions());

        // Full screen size, sent as device h and w.
        Dimen realSize = CoreUtils.pullFullScreenSize(context);
        String applicationId = CoreUtils.getPackageName(context);

        // Adds the advertising ID at the top level, plus nested "app" and "device" objects. The
        // language is the locale with underscores turned into dashes, so "en_US" becomes "en-US".
        // The device IMEI, Android ID and MAC are each sent as SHA-1 and MD5 hashes.
        RequestPropertyBuilder2 requestProperties = mContractProperties.getRequestPropertyBuilder(context)
                .addProperty(advertiserId)
                .addProperty(CombinedMraidProperty.create("app",true,
                        RequestPropertyBuilder2.init()
                                .setUseQuotesOnKey(true)
                                .addProperty("name", CoreUtils.getApplicationName(context))
                                .addProperty("bundle", applicationId)
                                .addProperty("domain", CoreUtils.getDomain(applicationId))
                                .addProperty("ver", CoreUtils.getAppVersionName(context))
                                .getProperties())

                )
                .addProperty(CombinedMraidProperty.create("device", true,
                        RequestPropertyBuilder2.init()
                                .setUseQuotesOnKey(true)
                                .addProperty(RTBCarrierProperty.createWithContext(context))
                                .addProperty(RTBConnectionType.createWithContext(context))
                                .addProperty(RTBDeviceType.createWithContext(context))
                                .addProperty(RTBGeoProperty.createWithLocation(LocationController.getInstance(context).getLastLocation()))
                                .addProperty("h", realSize.height)
                                .addProperty("w", realSize.width)
                                .addProperty(RTBAdvertisingProperty.createWithAdvertisingId(advertiserId))
                                .addProperty("language", context.getResources().getConfiguration().locale.toString().replaceAll("_","-"))
                                .addProperty("lmt", MraidDeviceIdProperty.deviceLimitCheck(advertiserId))
                                .addProperty("make", Build.MANUFACTURER)
                                .addProperty("model", Build.MODEL)
                                .addProperty("os", "Android")
                                .addProperty("osv", Build.VERSION.RELEASE)
                                .addProperty("pxratio", context.getResources().getDisplayMetrics().density)
                                .addProperty("ua", ContractProperties.getUserAgent(context))
                                .addProperty("didsha1", CoreUtils.stringToSha1(CoreUtils.getDeviceImei(context)))
                                .addProperty("didmd5", CoreUtils.stringToMd5(CoreUtils.getDeviceImei(context)))
                                .addProperty("dpidsha1", CoreUtils.stringToSha1(CoreUtils.getDeviceAndroidId(context)))
                                .addProperty("dpidmd5", CoreUtils.stringToMd5(CoreUtils.getDeviceAndroidId(context)))
                                .addProperty("macsha1", CoreUtils.stringToSha1(CoreUtils.getMacAddress(context)))
                                .addProperty("macmd5", CoreUtils.stringToMd5(CoreUtils.getMacAddress(context)))
                                .getProperties())
                );

        // Consent fields are appended last, after the app and device objects.
        addGdpr(requestProperties);

        return requestProperties;
    }

    /**
     * When a CMP is present, both values come from preferences; otherwise they come from
     * NetworkSettings, where a null flag leaves gdpr at -1. For example, TRUE sends gdpr 1, FALSE
     * sends 0, and null sends no gdpr key. The consent text is sent only when it is non-null.
     */
    private void addGdpr(RequestPropertyBuilder2 requestProperties){
        int gdpr = -1;
        String gdprConsent = null;

        boolean supportsCMP = CoreUtils.getCMPPresent(context);

        if (supportsCMP) {
            gdpr = CoreUtils.getGdprFromPreferences(context);
            gdprConsent = CoreUtils.getGdprConsentStringFromPreferences(context);
        } else {
            if (NetworkSettings.getGdpr() != null) {
                gdpr = NetworkSettings.getGdpr() ? 1 : 0;
            }
            gdprConsent = NetworkSettings.getGdprConsent();
        }

        if (gdpr >= 0) {
            requestProperties.addProperty("gdpr", gdpr);
        }

        if (gdprConsent != null) {
            requestProperties.addProperty("gdpr_consent", gdprConsent);
        }
    }

    /**
     * Get controllers url property builder.
     *
     * @return controllers url property builder.
     * @throws IllegalArgumentException in case errors while getting parameters.
     */
    public RequestPropertyBuilder2 getUrlProperties() throws IllegalArgumentException {
        // Uses the ContractProperties built by the last getRequestProperties call; if that call
        // has not been made yet, the field is null.
        return mContractProperties.getUrlProperties();
    }
    /**
     * Report client about loading fail.
     *
     * @param message error message.
     */
    private void reportFail(String message){
        // reporting loading fail
        if (listener != null) {

            listener.onFail(message);
        }
        // Logged even when no listener is set.
        Log.e(message);
    }

    public long getCurrentTimestamp() {
        // Integer division truncates to whole seconds, so 12345 ms becomes 12; a response within
        // the same second gives a time to respond of 0.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Handles a successful contract response: stops the timeout and passes the bid to the listener.
     */
    private SuccessListener successListener = new SuccessListener() {

        @Override
        public void onSuccess(NetworkTask request, NetworkResponse response) {
            // False means the timeout already reported a failure, so this response is ignored.
            if (!stopTimeout()) {
                return;
            }

            if (listener != null) {
                // The response entity is cast to AdServingEntity, and the response time is taken
                // on arrival.
                BidResponse bidResponse = new BidResponse((AdServingEntity) response.getEntity(), requestTimestamp, getCurrentTimestamp());
                listener.onSuccess(bidResponse);
            }
        }
    };


    /**
     * Handles a failed contract request: stops the timeout and reports the error to the listener.
     */
    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onError(NetworkTask request, NetworkError error) {
            // False means the timeout already reported a failure, so this error is not reported a
            // second time.
            if (!stopTimeout()) {
                return;
            }

            if (listener != null) {
                listener.onFail(error.getMessage());
            }
        }
    };
}
