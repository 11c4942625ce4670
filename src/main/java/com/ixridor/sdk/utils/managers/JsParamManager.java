package com.ixridor.sdk.utils.managers;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.helpers.MraidBridge;

import java.util.HashMap;

/**
 * Class that manages the states of JS and HTML
 * Answers to JS calls about certain values.
 */
public class JsParamManager implements JsLoadBridge.ParamHandler {

    public interface Listener {
        public void onParamFinishedSetting(AdWebView view);
    }

    // Indicate if all the parameters have been set.
    private boolean areParametersSet = false;

    private Listener mListener;

    /**
     * Stays null until reset() is called, so onConfigurationPreset must not run before reset().
     */
    private HashMap<String, Boolean> mConfigurationPreset;

    public JsParamManager(Listener listener) {
        this.mListener = listener;
    }

    /**
     * On configuration set, used to insure that all the configurable values has been set.
     *
     * @param view  - WebView from which we got the call. e.g. default or inner.
     * @param param - Param that has been set.
     */
    @Override
    public void onConfigurationPreset(AdWebView view, String param) {
        // After completion, later calls are ignored until the next reset. The listener fires at
        // most once per reset.
        if (areParametersSet) return;

        // Names not listed in reset are stored as true and never block completion. Names must
        // match the reset keys exactly.
        mConfigurationPreset.put(param, true);
        if (isConfigurationPresetReady()) {
            areParametersSet = true;
            if (mListener != null) {
                mListener.onParamFinishedSetting(view);
            }
        }
    }

    /**
     * In order to loop the values of the configuration preset bundle. This method checks if all the
     * required parameters have been set.
     *
     * @return - True if all the needed values in the configuration
     *         preset have been set.
     */
    private boolean isConfigurationPresetReady() {
        // Completion requires every entry to be true, which means all six reset keys at minimum.
        for (Boolean prop : mConfigurationPreset.values()) {
            if (!prop)
                return false;
        }

        return true;
    }

    public void reset() {
        areParametersSet = false;
        // The map is reused and cleared, then reset puts the six keys back to false.
        if (mConfigurationPreset == null) {
            mConfigurationPreset = new HashMap<String, Boolean>();
        }
        mConfigurationPreset.clear();

        mConfigurationPreset.put("screenSize", false);
        mConfigurationPreset.put("maxSize", false);
        mConfigurationPreset.put("defaultPosition", false);
        mConfigurationPreset.put("currentPosition", false);
        mConfigurationPreset.put("state", false);
        mConfigurationPreset.put("placementType", false);

    }

    /**
     * Waits for the properties that MraidBridge.forceSettingUpdate sends for these field codes
     * (no codes: the six of reset()). The page reports each property by its key once it is set.
     */
    public void reset(int... fields) {
        if (fields == null || fields.length == 0) {
            reset();
            return;
        }
        areParametersSet = false;
        mConfigurationPreset = new HashMap<String, Boolean>();
        for (int field : fields) {
            String key = propertyKey(field);
            if (key != null) mConfigurationPreset.put(key, false);
        }
    }

    private static String propertyKey(int field) {
        switch (field) {
            case MraidBridge.UPDATE_CUR_POS:
                return "currentPosition";
            case MraidBridge.UPDATE_DEFAULT_POS:
                return "defaultPosition";
            case MraidBridge.UPDATE_SCREEN_SIZE:
                return "screenSize";
            case MraidBridge.UPDATE_MAX_SIZE:
                return "maxSize";
            case MraidBridge.UPDATE_SUPPORTS:
                return MraidBridge.VAR_SUPPORTS;
            case MraidBridge.UPDATE_PLACEMENT_TYPE:
                return MraidBridge.VAR_PLACEMENT_TYPE;
            case MraidBridge.UPDATE_STATE:
                return "state";
            case MraidBridge.UPDATE_SIZE:
                return "size";
            case MraidBridge.UPDATE_VISIBLE:
                return "viewable";
        }
        return null;
    }

    public void destroy() {
        this.mListener = null;
    }

    public boolean areParametersSet() {
        return this.areParametersSet;
    }

}
