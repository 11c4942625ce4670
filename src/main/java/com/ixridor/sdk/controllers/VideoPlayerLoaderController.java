/*
 * Drives one ad request for a video player and returns the result as a VAST contract. The
 * constructor wires an AdLoadService to three listeners; onLoad starts the service, and the
 * service reads request parameters from paramListener. Those parameters come from fields filled by
 * the setters, so keywords, key values, roll type and loading tag should be set before a load
 * starts. When the request ends, serviceListener clears the in-load flag and then reports success
 * or failure to the LoadListener, if one is set.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;

import org.apache.commons.collections.map.MultiValueMap;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.pub.VideoPlayer;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoPlayerLoaderController extends StatefullLoaderController{
    /**
     * Not sent with the request; it is only passed back to the listener with a successful VAST
     * result.
     */
    private VideoPlayer.RollType rollType;

    @Override
    protected void onLoad() {
        Log.debugWarning("onLoad");
        // Nothing is fetched here directly; the service reports back through serviceListener.
        contractLoadService.load();
    }

    @Override
    protected void onDebugLoad() {
    }

    private ArrayList<String> keywords;
    /**
     * The decorated map keeps a list of values for each key, so one key can carry several values.
     */
    private MultiValueMap keyValues = MultiValueMap.decorate(new HashMap());

    public void setKeywords(ArrayList<String> keywords) {
        // A null list is ignored, so the previous keywords remain in effect.
        if (keywords == null)
            return;
        this.keywords = keywords;
    }

    public void setRollType(VideoPlayer.RollType type) {
        this.rollType = type;
    }

    @Deprecated
    public void setKeyValues(HashMap<String, String> keyValues) {
        if (keyValues == null)
            return;
        // The current map is cleared and refilled in place, so each key ends up with exactly the
        // values from the given map.
        this.keyValues.clear();
        this.keyValues.putAll(keyValues);
    }

    /**
     * Unlike the deprecated overload, this replaces the map reference and stores null as well.
     */
    public void setKeyValues(MultiValueMap keyValues) {
        this.keyValues = keyValues;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    private LoadListener loadListener;

    public interface LoadListener {
        void onVASTLoadSuccess(VideoPlayer.RollType roll, VASTRoot contract);

        void onLoadFail(String message);
    }

    public void setLoadingTag(int loadingTag) {
        this.loadingTag = loadingTag;
    }

    /**
     * Sent to the service as the master tag id.
     */
    private int loadingTag;

    transient AdLoadService contractLoadService;
    /**
     * Both callbacks clear the in-load flag before notifying, so isLoading is already false inside
     * the listener's callbacks.
     */
    private transient AdLoadService.Listener serviceListener = new AdLoadService.Listener() {
        @Override
        public void onLoadSuccess(ContractEntity contractEntity) {
            reset();
            if (loadListener != null) {
                // A contract of any other type is reported as a failure rather than as a success.
                if (contractEntity instanceof VASTRoot) {
                    loadListener.onVASTLoadSuccess(rollType, (VASTRoot) contractEntity);
                } else {
                    loadListener.onLoadFail("Received not VAST banner");
                }
            }
        }

        @Override
        public void onLoadFail(String e) {
            reset();
            Log.debugError("Error: " + e);
            reset();
            if (loadListener != null)
                loadListener.onLoadFail(e);
        }
    };

    /**
     * Field initializers run before this body, so paramListener and serviceListener are already
     * built when they are attached here.
     */
    public VideoPlayerLoaderController(Context context) {
        super(context);
        inLoad = false;
        this.context = context;
        contractLoadService = new AdLoadService();
        contractLoadService.setContractParameterListener(contractParameterListener);
        contractLoadService.setListener(serviceListener);
        contractLoadService.setParamListener(paramListener);

        setParamListener(paramListener);
    }
    public void reset() {
        inLoad = false;
    }

    public boolean isLoading() {
        return inLoad;
    }


    /**
     * Most values are fixed: inline placement, a 1 by 1 size, no fallback tag (-1), no supported
     * sizes, search words or custom data, and price 0. The rest come from this controller's
     * fields, and getKeywords returns null until setKeywords is given a list.
     */
    private transient ParamListener paramListener = new ParamListener() {

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public int getMasterTagId() {
            return loadingTag;
        }

        @Override
        public int getFallbackMasterTagId() {
            return -1;
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.INLINE;
        }

        @Override
        public AdSize getAdSize() {
            return new AdSize(1, 1);
        }

        @Override
        public AdSize[] getSupportedAdSizes() {
            return null;
        }

        @Override
        public Location getLocation() {
            // The last known location is fetched again from the LocationController instance on
            // every call.
            return LocationController.getInstance(getContext()).getLastLocation();
        }

        @Override
        public ArrayList<String> getKeywords() {
            return keywords;
        }

        @Override
        public boolean isThisFallback() {
            return false;
        }

        @Override
        public boolean isEnableAdditionalDimensions() {
            return true;
        }

        @Override
        public MultiValueMap getKeyValues() {
            return keyValues;
        }

        @Override
        public MultiValueMap getSearchWords() {
            return null;
        }

        @Override
        public double getPrice() {
            return 0;
        }

        @Override
        public HashMap<String, String> getCustomData() {
            return null;
        }
    };
}
