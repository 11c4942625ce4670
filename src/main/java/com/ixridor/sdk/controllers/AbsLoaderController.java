/*
 * Base for ad loaders. It starts an advertising-ID lookup as soon as it is built, and it assembles
 * ad request properties from a caller-supplied ParamListener. The ID task's listener stores the ID
 * and marks it ready, and it calls load() again if a load was already pending (inLoad). Subclasses
 * supply load, onLoad and onDebugLoad. The ContractParameterListener created here copies each
 * request input from the ParamListener into ContractProperties and nested builders, so
 * setParamListener has to come before any request is built or an IllegalArgumentException is
 * thrown.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.ixridor.sdk.AdformSDK;
import org.apache.commons.collections.map.MultiValueMap;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.mraid.properties.CombinedMraidProperty;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.mraid.properties.MraidKeywordsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMultiMapKeyValuesProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMultiMapSearchWordsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidSdkVersionProperty;
import com.ixridor.sdk.network.mraid.properties.RTBAdvertisingProperty;
import com.ixridor.sdk.network.mraid.properties.RTBCarrierProperty;
import com.ixridor.sdk.network.mraid.properties.RTBConnectionType;
import com.ixridor.sdk.network.mraid.properties.RTBDeviceType;
import com.ixridor.sdk.network.mraid.properties.RTBGeoProperty;
import com.ixridor.sdk.network.services.AdvertisingIdTask;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.AdSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbsLoaderController implements Serializable {
    ContractProperties contractProperties;                  //properties that are used to build the ad request contract
    /**
     * Created by a field initializer, so its anonymous class reads paramListener,
     * contractProperties and deviceId from this instance each time it is called. As a transient
     * field of a Serializable class, Java deserialization does not run this initializer, so it is
     * not restored.
     */
    transient protected ContractParameterListener contractParameterListener = createContractParameterListener();

    /**
     * Field initializers run before the constructor body, so this is already non-null when the
     * constructor hands it to the first AdvertisingIdTask.
     */
    transient protected AdvertisingIdTask.Listener advertisingIdListener = createAdvertisingIdTaskListener();
    MraidDeviceIdProperty deviceId;                             //advertising ID of the device
    private transient AdvertisingIdTask advertisingIdTask;      //async task that obtains the advertising ID of the device

    boolean isDeviceIdReady;                                    //flag to identify whether the advertising ID is obtained
    /**
     * Read by the advertising-ID listener to decide whether to call load() again once the ID
     * arrives.
     */
    boolean inLoad = false;                                     //boolean to indicate whether device is loading ad or not at the moment
    boolean debug = false;                                      //boolean to set that debug mode is on
    transient ParamListener paramListener;                      //listener that provides contract properties that are necessary
    String adTag;                                               //string that is used to identify the ad while debugging

    /**
     * The lookup runs asynchronously, so isDeviceIdReady stays false and deviceId stays null until
     * the listener fires.
     */
    protected AbsLoaderController(Context context) {
        contractProperties = new ContractProperties(context);
        advertisingIdTask = new AdvertisingIdTask(context, advertisingIdListener);
        advertisingIdTask.execute();
    }

    protected abstract void onLoad();

    protected abstract void onDebugLoad();

    /**
     * Also called from the advertising-ID listener when a load was pending, so it can run more
     * than once for one request.
     */
    public abstract void load();

    public void setParamListener(ParamListener paramListener) {
        this.paramListener = paramListener;
    }

    public boolean isDeviceIdReady() {
        return isDeviceIdReady;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isInLoad() {
        return inLoad;
    }

    /**
     * Null until the advertising-ID lookup finishes, and set back to null by reloadAdvertisingId.
     */
    protected MraidDeviceIdProperty getDeviceId() {
        return deviceId;
    }

    /**
     * Each call builds a new listener bound to this instance. onFinish records the ID and sets the
     * ready flag before the possible load(), so the repeated load sees the ID.
     */
    protected AdvertisingIdTask.Listener createAdvertisingIdTaskListener() {
        return new AdvertisingIdTask.Listener() {

            @Override
            public void onFinish(MraidDeviceIdProperty advertisingId) {
                isDeviceIdReady = true;
                deviceId = advertisingId;
                if (inLoad)
                    load();
            }
        };
    }

    /**
     * Returns without action while a lookup is still running, so overlapping calls never start a
     * second task. Otherwise it clears the ready flag and the ID first, so callers see not-ready
     * until the new task's listener fires.
     */
    protected void reloadAdvertisingId(Context context) {
        if (advertisingIdTask != null && advertisingIdTask.isRunning()) {
            return;
        } else {
            isDeviceIdReady = false;
            deviceId = null;
            advertisingIdListener = createAdvertisingIdTaskListener();
            advertisingIdTask = new AdvertisingIdTask(context, advertisingIdListener);
            advertisingIdTask.execute();
        }
    }

    /**
     * Both methods throw IllegalArgumentException when no ParamListener is set.
     * getRequestProperties builds on the base builder from contractProperties, adds the top-level
     * fields, then a nested app object and a nested device object, and finally the GDPR fields.
     */
    protected ContractParameterListener createContractParameterListener() {
        return new ContractParameterListener() {
            @Override
            public RequestPropertyBuilder2 getRequestProperties() throws IllegalArgumentException {
                RequestPropertyBuilder2 requestProperties;
                if (paramListener != null) {
                    // The values are copied again on every call, so changes made on the
                    // ParamListener between loads reach the next request.
                    contractProperties.setMasterTagId(paramListener.getMasterTagId());
                    contractProperties.setFallbackMasterTagId(paramListener.getFallbackMasterTagId());
                    contractProperties.setFallback(paramListener.isThisFallback());
                    contractProperties.setPlacementType(paramListener.getPlacementType());
                    contractProperties.setAdSize(paramListener.getAdSize());
                    contractProperties.setSupportedAdSizes(paramListener.getSupportedAdSizes());
                    contractProperties.setEnableAdditionalDimensions(paramListener.isEnableAdditionalDimensions());
                    contractProperties.setPrice(paramListener.getPrice());
                    contractProperties.setCustomData(paramListener.getCustomData());

                    // The full-screen size, not the view size, is used for the device object's h
                    // and w.
                    Dimen realResolution = CoreUtils.pullFullScreenSize(paramListener.getContext());
                    String packageName = CoreUtils.getPackageName(paramListener.getContext());

                    // getDeviceId() may still be null here if the lookup has not finished. The SDK
                    // version is a fixed string, and the app object uses quoted keys, with its
                    // domain derived from the package name.
                    RequestPropertyBuilder2 requestPropertyBuilder = contractProperties.getRequestPropertyBuilder(paramListener.getContext())
                            .addProperty(getDeviceId())
                            .addProperty(MraidSdkVersionProperty.createWithMasterTag("2.13.4"))
                            .addProperty(MraidKeywordsProperty.createWithKeywords(paramListener.getKeywords()))
                            .addProperty(MraidMultiMapKeyValuesProperty.createWithKeyValues(paramListener.getKeyValues()))
                            .addProperty(MraidMultiMapSearchWordsProperty.createWithSearchWords(paramListener.getSearchWords()))
                            .addProperty(CombinedMraidProperty.create("app", true,
                                    RequestPropertyBuilder2.init().setUseQuotesOnKey(true)
                                            .addProperty("name", CoreUtils.getApplicationName(paramListener.getContext()))
                                            .addProperty("bundle", packageName)
                                            .addProperty("domain", CoreUtils.getDomain(packageName))
                                            .addProperty("ver", CoreUtils.getAppVersionName(paramListener.getContext()))
                                            .getProperties()));

                    // The device fields go into a separate quoted-key builder that is nested
                    // below. The language field replaces underscores in the locale with hyphens,
                    // e.g. en_US becomes en-US, and lmt is computed from the same deviceId.
                    RequestPropertyBuilder2 requestPropertyDevicePartBuilder = RequestPropertyBuilder2.init().setUseQuotesOnKey(true)
                            .addProperty(RTBCarrierProperty.createWithContext(paramListener.getContext()))
                            .addProperty(RTBConnectionType.createWithContext(paramListener.getContext()))
                            .addProperty(RTBDeviceType.createWithContext(paramListener.getContext()))
                            .addProperty(RTBGeoProperty.createWithLocation(paramListener.getLocation()))
                            .addProperty("h", realResolution.height)
                            .addProperty("w", realResolution.width)
                            .addProperty(RTBAdvertisingProperty.createWithAdvertisingId(deviceId))
                            .addProperty("language", paramListener.getContext().getResources().getConfiguration().locale.toString().replaceAll("_", "-"))
                            .addProperty("lmt", MraidDeviceIdProperty.deviceLimitCheck(deviceId))
                            .addProperty("make", Build.MANUFACTURER)
                            .addProperty("model", Build.MODEL)
                            .addProperty("os", "Android")
                            .addProperty("osv", Build.VERSION.RELEASE)
                            .addProperty("pxratio", paramListener.getContext().getResources().getDisplayMetrics().density);

                    // The user agent and the SHA-1 and MD5 hashes of the IMEI, the Android ID and
                    // the MAC address are appended before the device builder is closed and
                    // attached as the device object.
                    requestPropertyBuilder.addProperty(CombinedMraidProperty.create("device", true, requestPropertyDevicePartBuilder
                            .addProperty("ua", ContractProperties.getUserAgent(paramListener.getContext()))
                            .addProperty("didsha1", CoreUtils.stringToSha1(CoreUtils.getDeviceImei(paramListener.getContext())))
                            .addProperty("didmd5", CoreUtils.stringToMd5(CoreUtils.getDeviceImei(paramListener.getContext())))
                            .addProperty("dpidsha1", CoreUtils.stringToSha1(CoreUtils.getDeviceAndroidId(paramListener.getContext())))
                            .addProperty("dpidmd5", CoreUtils.stringToMd5(CoreUtils.getDeviceAndroidId(paramListener.getContext())))
                            .addProperty("macsha1", CoreUtils.stringToSha1(CoreUtils.getMacAddress(paramListener.getContext())))
                            .addProperty("macmd5", CoreUtils.stringToMd5(CoreUtils.getMacAddress(paramListener.getContext())))
                            .getProperties()));

                    // GDPR fields are added last, and each one only when a value is known.
                    addGdpr(requestPropertyBuilder);

                    requestProperties = requestPropertyBuilder;
                } else {
                    throw new IllegalArgumentException("No parameter listener is provided!");
                }
                return requestProperties;
            }

            @Override
            public RequestPropertyBuilder2 getUrlProperties() throws IllegalArgumentException {
                RequestPropertyBuilder2 requestProperties;
                if (paramListener != null) {
                    // The URL properties come straight from contractProperties. The ParamListener
                    // is not read here but must still be set.
                    requestProperties = contractProperties.getUrlProperties();
                } else {
                    throw new IllegalArgumentException("No parameter listener is provided!");
                }
                return requestProperties;
            }
        };
    }

    /**
     * When a consent management platform is present, both values come from preferences; otherwise
     * they come from the SDK-wide settings, where a null flag leaves gdpr at -1. Example: flag
     * true gives gdpr 1, flag null adds no gdpr field. Callers must have checked that
     * paramListener is non-null.
     */
    private void addGdpr(RequestPropertyBuilder2 requestProperties) {
        int gdpr = -1;
        String gdprConsent = null;

        boolean isCMPPresent = CoreUtils.getCMPPresent(paramListener.getContext());

        if (isCMPPresent) {
            gdpr = CoreUtils.getGdprFromPreferences(paramListener.getContext());
            gdprConsent = CoreUtils.getGdprConsentStringFromPreferences(paramListener.getContext());
        } else {
            if (AdformSDK.getGdpr() != null) {
                gdpr = AdformSDK.getGdpr() ? 1 : 0;
            }
            gdprConsent = AdformSDK.getGdprConsent();
        }

        if (gdpr >= 0) {
            requestProperties.addProperty("gdpr", gdpr);
        }

        if (gdprConsent != null) {
            requestProperties.addProperty("gdpr_consent", gdprConsent);
        }
    }

    /**
     * Supplies every input of the request. getContext is called many times while one request is
     * built.
     */
    public interface ParamListener {
        Context getContext();

        int getMasterTagId();

        int getFallbackMasterTagId();

        AdformEnum.PlacementType getPlacementType();

        AdSize getAdSize();

        Location getLocation();

        ArrayList<String> getKeywords();

        MultiValueMap getKeyValues();

        MultiValueMap getSearchWords();

        boolean isThisFallback();

        AdSize[] getSupportedAdSizes();

        boolean isEnableAdditionalDimensions();

        double getPrice();

        HashMap<String, String> getCustomData();
    }
}
