/*
 * Collects targeting data (master tag, keywords, key-values, search words, custom data, price) and
 * exposes it through a ParamListener that an AdLoadService reads when it builds a contract
 * request. The service reports back through serviceListener, which caches the returned
 * ContractEntity and sends it to the LoadListener as either an AdServingEntity or a VASTRoot. Once
 * an entity is cached, onLoad replays it without a new request until reset() clears it.
 * onDebugLoad builds the entity locally from adTag instead: an empty tag gives a demo ad, a URL is
 * fetched as VAST, VAST markup is parsed, and anything else is wrapped as tag data.
 * restoreInstance must run before loading, since it creates the service and wires the listeners;
 * the constructor calls it.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import org.apache.commons.collections.map.MultiValueMap;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdEntity;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.entities.TagDataEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class InterstitialContractLoaderController extends StatefullLoaderController {

    transient LoadListener loadListener;
    /**
     * Created anew on each restoreInstance call, with the three listeners below attached to it.
     */
    transient AdLoadService contractLoadService;
    transient AdLoadService.Listener serviceListener = createServiceListener();
    transient AbsLoaderController.ParamListener paramListener = createParamListener();

    /**
     * Held only so onPause can cancel an in-flight VAST-by-URL request.
     */
    private RawNetworkTask vastTask;
    private ContractEntity contractEntity;
    /**
     * -1 marks an unset tag; onDebugLoad logs an error and resets instead of loading while it
     * holds this value.
     */
    private int masterTagId = -1;
    private int fallbackMasterTag = -1;

    private ArrayList<String> keywords = new ArrayList<String>();
    /**
     * Each key maps to a collection of values, so repeated keys accumulate rather than overwrite.
     */
    private MultiValueMap keyValues = MultiValueMap.decorate(new HashMap<String, String>());
    private MultiValueMap searchWords = MultiValueMap.decorate(new HashMap<String, String>());
    private HashMap<String, String> customData;
    private double price;

    /**
     * Raised when a service or debug load starts and cleared by the service listener's success and
     * fail callbacks.
     */
    private boolean isLoading = false;

    public InterstitialContractLoaderController(Context context) {
        super(context);

        restoreInstance(context);
    }

    @Override
    protected void onLoad() {
        // A cached entity is handed out again without a request; anything that is not an
        // AdServingEntity is cast to VASTRoot, so only those two entity types may be cached.
        if (contractEntity == null) {
            isLoading = true;
            contractLoadService.load();
        } else {
            if (loadListener != null) {
                if (contractEntity instanceof AdServingEntity) {
                    loadListener.onLoadSuccess((AdServingEntity) contractEntity);
                } else {
                    loadListener.onVASTLoadSuccess((VASTRoot) contractEntity);
                }
            }
        }
    }

    @Override
    protected void onDebugLoad() {
        // Debug path: adTag and the other unprefixed fields used here come from
        // StatefullLoaderController; the branches below are tried in order empty, URL, VAST
        // markup, plain tag.
        if (masterTagId == -1) {
            Log.e("No masterTagId set!");
            reset();
        } else {
            isLoading = true;

            // If AdTag is empty, generate demo ad
            if (TextUtils.isEmpty(adTag)) {
                // paramListener returns masterTagId, which the check above has already shown is
                // not -1.
                contractEntity = Utils.formDebugAdServing(paramListener.getMasterTagId());
                if (loadListener != null) {
                    loadListener.onLoadSuccess((AdServingEntity) contractEntity);
                }
            } else {
                // Check if it's a url
                boolean isValidUrl = CoreUtils.isValidUrl(adTag);

                // Example: a tag starting with a web address takes this branch, and the entity is
                // cached only when the fetch succeeds; on error the service listener's fail path
                // resets the controller.
                if (isValidUrl) {
                    // The task is kept so onPause can cancel it. Errors are reported through the
                    // service listener's fail callback.
                    vastTask = VastTaskHelper.loadVASTUsingUrl(adTag, new SuccessListener<VASTRoot>() {
                        @Override
                        public void onSuccess(NetworkTask task, NetworkResponse<VASTRoot> response) {
                            contractEntity = response.getEntity();
                            loadListener.onVASTLoadSuccess(response.getEntity());
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(NetworkTask task, NetworkError error) {
                            Log.debugError("Error getting VAST content by URL!");
                            serviceListener.onLoadFail("Error getting VAST content by URL!");
                        }
                    });
                } else {
                    // Check if it's vast content
                    if (CoreUtils.isVast(adTag)) {
                        XmlParser<VASTRoot> xmlParser = new XmlParser<VASTRoot>(VASTRoot.class);
                        try {
                            // The local variable shadows the field of the same name, so the field
                            // is assigned through this explicitly on the next line.
                            VASTRoot contractEntity = xmlParser.parse(XmlParser.wrapStringAsInputStream(adTag));
                            this.contractEntity = contractEntity;
                            loadListener.onVASTLoadSuccess(contractEntity);
                        } catch (IOException | XmlPullParserException e) {
                            Log.debugError("Error parsing debug content!");
                            serviceListener.onLoadFail("Error parsing debug content!");
                        }
                    } else {
                        // Form debug ad serving
                        AdEntity adEntity = new AdEntity();
                        // The whole tag string becomes the tag data of a single ad entity with no
                        // other fields filled in.
                        adEntity.setTagDataEntity(new TagDataEntity(null, adTag));
                        AdServingEntity adServingEntity = new AdServingEntity(null, adEntity);
                        contractEntity = adServingEntity;
                        loadListener.onLoadSuccess(adServingEntity);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (vastTask != null) {
            vastTask.cancel(true);
        }
    }

    /**
     * Resets contract data, requires loading
     */
    public void reset() {
        // With contractEntity null, the next onLoad goes back to contractLoadService instead of
        // replaying.
        inLoad = false;
        contractEntity = null;
    }

    /**
     * Each listener is created only if it is null, so repeated calls keep the same listener
     * objects, while a new AdLoadService is built and wired to them every time; setParamListener
     * also passes the same listener to the superclass.
     */
    public void restoreInstance(Context context) {
        inLoad = false;
        this.context = context;

        if (paramListener == null) {
            paramListener = createParamListener();
        }

        if (contractParameterListener == null) {
            contractParameterListener = createContractParameterListener();
        }

        if (serviceListener == null) {
            serviceListener = createServiceListener();
        }

        contractLoadService = new AdLoadService();
        contractLoadService.setContractParameterListener(contractParameterListener);
        contractLoadService.setListener(serviceListener);
        contractLoadService.setParamListener(paramListener);
        setParamListener(paramListener);
    }

    /**
     * The given list is stored as is, not copied, so later changes to it by the caller are seen at
     * request time; null keeps the current list.
     */
    public void setKeywords(ArrayList<String> keywords) {
        if (keywords == null) {
            return;
        }
        this.keywords = keywords;
    }

    @Deprecated
    public void setKeyValues(HashMap<String, String> keyValues) {
        if (keyValues == null) {
            return;
        }

        // Replaces all current pairs; each entry of the plain map becomes one value under its key.
        this.keyValues.clear();
        this.keyValues.putAll(keyValues);
    }

    /**
     * Adds a single keyword
     *
     * @param keyword
     */
    public void addKeyword(String keyword) {
        // The list is created again if it is null before the empty check, so even an ignored empty
        // keyword leaves a usable list.
        if (keywords == null) {
            keywords = new ArrayList<String>();
        }

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        this.keywords.add(keyword);
    }

    /**
     * Adds a single key value pair
     *
     * @param key
     * @param value
     */
    public void addKeyValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Values add up per key: addKeyValue("a", "1") then addKeyValue("a", "2") leaves key "a"
        // holding both "1" and "2".
        keyValues.put(key, value);
    }

    public void addSearchWords(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        searchWords.put(key, value);
    }

    public void clearSearchWords() {
        if (searchWords == null) {
            return;
        }

        searchWords.clear();
    }

    /**
     * Clears key values
     */
    public void clearKeyValues() {
        if (keyValues == null) {
            return;
        }

        keyValues.clear();
    }

    /**
     * Clears keywords
     */
    public void clearKeywords() {
        if (keywords == null) {
            return;
        }

        keywords.clear();
    }

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    public HashMap<String, String> getCustomData() {
        return customData;
    }

    public ContractEntity getContractEntity() {
        return contractEntity;
    }

    public void setListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public LoadListener getListener() {
        return loadListener;
    }

    private AdLoadService.Listener createServiceListener() {
        // The success callback caches the entity before notifying, so getContractEntity() already
        // returns it inside the listener and a later onLoad replays it.
        return new AdLoadService.Listener() {
            @Override
            public void onLoadSuccess(ContractEntity contractEntity) {
                isLoading = false;
                InterstitialContractLoaderController.this.contractEntity = contractEntity;

                if (loadListener != null) {
                    if (contractEntity instanceof AdServingEntity) {
                        loadListener.onLoadSuccess((AdServingEntity) contractEntity);
                    } else {
                        loadListener.onVASTLoadSuccess((VASTRoot) contractEntity);
                    }
                }
            }

            @Override
            public void onLoadFail(String errorMessage) {
                isLoading = false;
                Log.debugError("Error: " + errorMessage);
                // Dropping the cached entity on failure means the next onLoad retries through the
                // service.
                reset();

                if (loadListener != null) {
                    loadListener.onLoadFail(errorMessage);
                }
            }
        };
    }

    private AbsLoaderController.ParamListener createParamListener() {
        // Every getter reads the controller's fields at call time, so values set after this
        // listener is created still reach the request.
        return new AbsLoaderController.ParamListener() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public int getMasterTagId() {
                return masterTagId;
            }

            @Override
            public int getFallbackMasterTagId() {
                return fallbackMasterTag;
            }

            @Override
            public AdformEnum.PlacementType getPlacementType() {
                return AdformEnum.PlacementType.INTERSTITIAL;
            }

            @Override
            public AdSize getAdSize() {
                // Interstitials request a fixed 1x1 size rather than the screen size.
                return new AdSize(1, 1);
            }

            @Override
            public ArrayList<String> getKeywords() {
                return keywords;
            }

            @Override
            public Location getLocation() {
                // Returns whatever last location LocationController holds for this context, which
                // may be null.
                return LocationController.getInstance(getContext()).getLastLocation();
            }

            @Override
            public MultiValueMap getKeyValues() {
                return keyValues;
            }

            @Override
            public boolean isThisFallback() {
                return false;
            }

            @Override
            public AdSize[] getSupportedAdSizes() {
                return null;
            }

            @Override
            public boolean isEnableAdditionalDimensions() {
                return false;
            }

            @Override
            public double getPrice() {
                return price;
            }

            @Override
            public HashMap<String, String> getCustomData() {
                return customData;
            }

            @Override
            public MultiValueMap getSearchWords() {
                return searchWords;
            }
        };
    }

    public interface LoadListener {
        void onLoadSuccess(AdServingEntity contractEntity);

        void onVASTLoadSuccess(VASTRoot vastRoot);

        void onLoadFail(String reason);
    }
}
