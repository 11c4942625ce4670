package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The controller between contract loading service and app developer. Responsible for loading Ad Serving Entity for interstitials.
 */
public class InterstitialContractLoaderController extends StatefullLoaderController {
    /**
     * Kept out of serialization; restoreInstance sets it again.
     */
    private transient Context context;
    /**
     * -1 means no master tag id has been set, and onDebugLoad refuses to run while it is -1.
     */
    private int masterTagId = -1;
    private AdServingEntity adServingEntity;
    private boolean isLoading = false;

    private ArrayList<String> keywords;
    private HashMap<String, String> keyValues;

    transient AdLoadService contractLoadService;
    transient LoadListener loadListener;

    public InterstitialContractLoaderController(Context context) {
        super(context);
        keywords = new ArrayList<>();
        keyValues = new HashMap<>();
        restoreInstance(context);
    }

    /**
     * A cached entity is reported straight away without a new request. Only reset or a failed load
     * clears it, so the next call fetches again.
     */
    @Override
    protected void onLoad() {
        if (adServingEntity == null) {
            isLoading = true;
            contractLoadService.load();
        } else if (loadListener != null) {
            loadListener.onLoadSuccess(adServingEntity);
        }
    }

    /**
     * Builds the entity locally instead of requesting it. The check reads the field, while the
     * build reads it through paramListener, which returns the same field.
     */
    @Override
    protected void onDebugLoad() {
        if (masterTagId == -1) {
            Log.e("No masterTagId set!");
            reset();
            return;
        }
        isLoading = true;
        adServingEntity = Utils.formDebugAdServing(paramListener.getMasterTagId());
        if (loadListener != null) {
            loadListener.onLoadSuccess(adServingEntity);
        }
    }

    /**
     * Clears the cached entity and the inherited inLoad flag, so the next onLoad sends a fresh
     * request.
     */
    public void reset() {
        inLoad = false;
        adServingEntity = null;
    }

    /**
     * Rebuilds the transient service and its wiring, since transient fields are not kept across
     * serialization. The constructor calls this too, and both anonymous listeners are field
     * initializers, so they are already set when it runs.
     */
    public void restoreInstance(Context context) {
        inLoad = false;
        this.context = context;
        contractLoadService = new AdLoadService();
        contractLoadService.setContractParameterListener(contractParameterListener);
        contractLoadService.setListener(serviceListener);
        setParamListener(paramListener);
    }

    /**
     * Set keywords for loaded ads.
     *
     * @param keywords list of keywords.
     */
    public void setKeywords(ArrayList<String> keywords) {
        // Null is ignored, so the field never becomes null here. A non-null list is kept by
        // reference, so later changes by the caller reach the next request.
        if (keywords == null) {
            return;
        }
        this.keywords = keywords;
    }

    /**
     * Set key values for loaded ads.
     *
     * @param keyValues hash map of key values.
     */
    public void setKeyValues(HashMap<String, String> keyValues) {
        // Null is ignored. A non-null map is kept by reference, the same as keywords.
        if (keyValues == null) {
            return;
        }
        this.keyValues = keyValues;
    }

    /**
     * Add a new keyword for ads loading.
     *
     * @param keyword to add.
     */
    public void addKeyword(String keyword) {
        if (keywords == null) {
            keywords = new ArrayList<>();
        }
        // Null or empty keywords are dropped, and duplicates are kept.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        keywords.add(keyword);
    }

    /**
     * Add new key value pair for ads loading.
     *
     * @param key   for a new value pair.
     * @param value for a new value pair.
     */
    public void addKeyValue(String key, String value) {
        if (keyValues == null) {
            keyValues = new HashMap<>();
        }
        // Null or empty keys are dropped. An existing key is overwritten, and a null value is
        // stored as is.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        keyValues.put(key, value);
    }

    /**
     * Clear all key values from controller.
     */
    public void clearKeyValues() {
        if (keyValues == null) {
            return;
        }
        keyValues.clear();
    }

    /**
     * Clear all keywords from controller.
     */
    public void clearKeywords() {
        if (keywords == null) {
            return;
        }
        keywords.clear();
    }

    /**
     * Set master tag id for banner.
     *
     * @param masterTagId of banner.
     */
    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public AdServingEntity getAdServingEntity() {
        return adServingEntity;
    }

    /**
     * Set listener to controller.
     *
     * @param loadListener to delegate banner loading events.
     */
    public void setListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Get current load listener.
     *
     * @return assigned loadListener.
     */
    public LoadListener getListener() {
        return loadListener;
    }

    private transient AdLoadService.Listener serviceListener = new AdLoadService.Listener() {
        @Override
        public void onLoadSuccess(AdServingEntity adServingEntity) {
            isLoading = false;
            InterstitialContractLoaderController.this.adServingEntity = adServingEntity;
            if (loadListener != null) {
                loadListener.onLoadSuccess(adServingEntity);
            }
        }

        @Override
        public void onLoadFail(String errorMessage) {
            // reset runs before the listener is told, so the listener sees no cached entity and a
            // retry requests again.
            isLoading = false;
            Log.debugError("Error: " + errorMessage);
            InterstitialContractLoaderController.this.reset();
            if (loadListener != null) {
                loadListener.onLoadFail(errorMessage);
            }
        }
    };

    private transient AbsLoaderController.ParamListener paramListener = new AbsLoaderController.ParamListener() {
        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public int getMasterTagId() {
            return masterTagId;
        }


        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.INTERSTITIAL;
        }

        @Override
        public AdSize getAdSize() {
            // Interstitials always request a fixed 1x1 size.
            return new AdSize(1, 1);
        }

        @Override
        public Location getLocation() {
            // Null unless LocationController is enabled and has received a fix since it last
            // resumed.
            return LocationController.getInstance(getContext()).getLastLocation();
        }

        @Override
        public AdInline.BannerType getBannerType() {
            return AdInline.BannerType.BANNER;
        }

        @Override
        public ArrayList<String> getKeywords() {
            return keywords;
        }

        @Override
        public HashMap<String, String> getKeyValues() {
            return keyValues;
        }
    };

    /**
     * Listener interface for banner load events.
     */
    public interface LoadListener {
        /**
         * Triggers on ad load success event.
         *
         * @param adServingEntity - ad serving which was loaded from the server.
         */
        void onLoadSuccess(AdServingEntity adServingEntity);

        /**
         * Triggers on ad loading fail event.
         *
         * @param debugMessage - message with details on why error has occured. For debug purposes only.
         */
        void onLoadFail(String debugMessage);
    }
}
