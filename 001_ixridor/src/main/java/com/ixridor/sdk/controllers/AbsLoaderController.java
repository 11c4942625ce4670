/*
 * Base class for ad loaders that gathers what an ad request needs. The constructor starts an
 * advertising-ID lookup in the background. The ID listener stores the result, and if a load is
 * pending (inLoad) it calls load() again, so a request made before the ID arrived is retried. The
 * host supplies ad settings and a Context through a ParamListener, and contractParameterListener
 * combines them with app and device data into the request and URL properties. Debug mode stops the
 * lookup and marks the ID as ready without a value.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.ixridor.sdk.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.helpers.ContractProperties;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.mraid.properties.CombinedMraidProperty;
import com.ixridor.sdk.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.mraid.properties.MraidKeyValuesProperty;
import com.ixridor.sdk.mraid.properties.MraidKeywordsProperty;
import com.ixridor.sdk.mraid.properties.RTBAdvertisingProperty;
import com.ixridor.sdk.mraid.properties.RTBCarrierProperty;
import com.ixridor.sdk.mraid.properties.RTBConnectionType;
import com.ixridor.sdk.mraid.properties.RTBDeviceType;
import com.ixridor.sdk.mraid.properties.RTBGeoProperty;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.network.services.AdvertisingIdTask;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbsLoaderController implements Serializable {

    /**
     * Started once in the constructor and kept only so setDebug can cancel it.
     */
    private final transient AdvertisingIdTask advertisingIdTask;
    /**
     * Must be set before contractParameterListener is queried. Both of its methods throw
     * IllegalArgumentException while this is null.
     */
    transient ParamListener paramListener;
    ContractProperties contractProperties;
    /**
     * Becomes true either when the lookup finishes or when debug mode is switched on.
     */
    boolean isDeviceIdReady = false;
    /**
     * Read by the ID listener when the lookup finishes: if true at that moment, load() runs again.
     */
    boolean inLoad = false;
    boolean debug = false;
    /**
     * Stays null until the lookup finishes. In debug mode it can stay null, and it is passed as is
     * to the device-id, advertising and lmt properties.
     */
    transient MraidDeviceIdProperty deviceId;

    protected AbsLoaderController(Context context) {
        contractProperties = new ContractProperties(context);
        // Instance field initializers run before this constructor body, so advertisingIdListener
        // is already assigned when it is passed here.
        advertisingIdTask = new AdvertisingIdTask(context, advertisingIdListener);
        advertisingIdTask.execute();
    }

    public abstract void load();

    protected abstract void onLoad();

    protected abstract void onDebugLoad();

    /**
     * Sets param listener.
     *
     * @param paramListener the param listener
     */
    public void setParamListener(ParamListener paramListener) {
        this.paramListener = paramListener;
    }

    /**
     * Indicates whether device id listener is finished successfully
     *
     * @return the boolean
     */
    public boolean isDeviceIdReady() {
        return isDeviceIdReady;
    }

    /**
     * Sets whether banner will be loaded for debug purposes.
     *
     * @param debug the debug flag
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        if (debug) {
            // After the cancel, onFinish may never run, so the ready flag is set here. deviceId
            // keeps whatever value it already had, usually null.
            advertisingIdTask.cancel(true);
            isDeviceIdReady = true;
        }
    }

    /**
     * Indicate whether banner will be loaded for debug purposes or not.
     *
     * @return is debug boolean.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Indicates currently loading state
     *
     * @return the boolean
     */
    public boolean isInLoad() {
        return inLoad;
    }

    protected MraidDeviceIdProperty getDeviceId() {
        return deviceId;
    }

    //------------- Listener

    protected transient AdvertisingIdTask.Listener advertisingIdListener = new AdvertisingIdTask.Listener() {
        @Override
        public void onFinish(MraidDeviceIdProperty deviceId) {
            // The flag and the ID are stored before load() is called, so the retried request finds
            // the ID ready and includes it.
            isDeviceIdReady = true;
            AbsLoaderController.this.deviceId = deviceId;
            if (inLoad) {
                load();
            }

        }
    };

    protected transient ContractParameterListener contractParameterListener = new ContractParameterListener() {

        @Override
        public RequestPropertyBuilder2 getRequestProperties() throws IllegalArgumentException {
            // AdLoadService.load catches this exception and reports its message as a load failure.
            if (paramListener == null) {
                throw new IllegalArgumentException("No parameter listener is provided!");
            }

            // The shared contractProperties is overwritten from the listener on every call, so
            // each request reflects the host's current settings.
            contractProperties.setMasterTagId(paramListener.getMasterTagId());
            contractProperties.setPlacementType(paramListener.getPlacementType());
            contractProperties.setAdSize(paramListener.getAdSize());
            contractProperties.setBannerType(paramListener.getBannerType());

            // The full-screen size fills the "h" and "w" fields of the device object below.
            Dimen size = Utils.pullFullScreenSize(paramListener.getContext());

            final String appPackageName = Utils.getPackageName(paramListener.getContext());

            // The outer builder holds the device id, keywords, key/values and a quoted-key "app"
            // object with name, bundle, domain and version.
            RequestPropertyBuilder2 builder = contractProperties.getRequestPropertyBuilder(paramListener.getContext())
                    // deviceId
                    .addProperty(getDeviceId())
                    // keywords
                    .addProperty(MraidKeywordsProperty.createWithKeywords(paramListener.getKeywords()))
                    // key/values
                    .addProperty(MraidKeyValuesProperty.createWithKeyValues(paramListener.getKeyValues()))
                    // app
                    .addProperty(CombinedMraidProperty.create("app", true
                            , RequestPropertyBuilder2.init().setUseQuotesOnKey(true)
                            .addProperty("name", Utils.getApplicationName(paramListener.getContext()))
                            .addProperty("bundle", appPackageName)
                            .addProperty("domain", Utils.getDomain(appPackageName))
                            .addProperty("ver", Utils.getAppVersionName(paramListener.getContext()))
                            .getProperties()));



            // The device object is built separately so that the user agent and hashed identifiers
            // can be appended before it is wrapped as "device".
            RequestPropertyBuilder2 deviceBuilder = RequestPropertyBuilder2.init().setUseQuotesOnKey(true)
                    .addProperty(RTBCarrierProperty.createWithContext(paramListener.getContext()))
                    .addProperty(RTBConnectionType.createWithContext(paramListener.getContext()))
                    .addProperty(RTBDeviceType.createWithContext(paramListener.getContext()))
                    .addProperty(RTBGeoProperty.createWithLocation(paramListener.getLocation()))
                    .addProperty("h", size.height)
                    .addProperty("w", size.width)
                    .addProperty(RTBAdvertisingProperty.createWithAdvertisingId(deviceId))
                    .addProperty("language", paramListener.getContext().getResources().getConfiguration().locale.toString().replaceAll("_", "-"))
                    .addProperty("lmt", MraidDeviceIdProperty.deviceLimitCheck(deviceId))
                    .addProperty("make", Build.MANUFACTURER)
                    .addProperty("model", Build.MODEL)
                    .addProperty("os", "Android")
                    .addProperty("osv", Build.VERSION.RELEASE)
                    .addProperty("pxratio", paramListener.getContext().getResources().getDisplayMetrics().density);

            // Each identifier (IMEI, Android ID, MAC) is sent as both a SHA-1 and an MD5 hash. The
            // finished device object is added last to the outer builder, which is returned.
            return builder.addProperty(CombinedMraidProperty.create("device", true
                    , deviceBuilder.addProperty("ua", ContractProperties.getUserAgent(paramListener.getContext()))
                            .addProperty("didsha1", Utils.stringToSha1(Utils.getDeviceImei(paramListener.getContext())))
                            .addProperty("didmd5", Utils.stringToMd5(Utils.getDeviceImei(paramListener.getContext())))
                            .addProperty("dpidsha1", Utils.stringToSha1(Utils.getDeviceAndroidId(paramListener.getContext())))
                            .addProperty("dpidmd5", Utils.stringToMd5(Utils.getDeviceAndroidId(paramListener.getContext())))
                            .addProperty("macsha1", Utils.stringToSha1(Utils.getMacAddress(paramListener.getContext())))
                            .addProperty("macmd5", Utils.stringToMd5(Utils.getMacAddress(paramListener.getContext())))
                            .getProperties()));

        }

        @Override
        public RequestPropertyBuilder2 getUrlProperties() throws IllegalArgumentException {
            // This check matches getRequestProperties, even though the URL properties come only
            // from contractProperties.
            if (paramListener == null) {
                throw new IllegalArgumentException("No parameter listener is provided!");
            }

            return contractProperties.getUrlProperties();
        }
    };

    /**
     * Param listener.
     */
    public interface ParamListener {

        /**
         * Gets ads master tag id.
         *
         * @return the ads master tag id
         */
        int getMasterTagId();

        /**
         * Gets banner placement type.
         *
         * @return the placement type
         */
        AdformEnum.PlacementType getPlacementType();

        /**
         * Get ad size
         *
         * @return the ad size
         */
        AdSize getAdSize();

        /**
         * Gets location.
         *
         * @return the location
         */
        Location getLocation();


        /**
         * Gets optional banner type for banner purposes.
         *
         * @return the bannerType
         */
        AdInline.BannerType getBannerType();

        /**
         * Gets requested keywords.
         *
         * @return the requested keywords
         */
        ArrayList<String> getKeywords();

        /**
         * Gets requested key/value pairs.
         *
         * @return the requested key values
         */
        HashMap<String, String> getKeyValues();

        /**
         * Gets context.
         *
         * @return the context
         */
        Context getContext();

    }
}
