package com.ixridor.sdk.utils.managers;

import com.ixridor.sdk.utils.JsLoadBridge;
import com.ixridor.sdk.view.inner.AdWebView;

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
        // The map is reused. Reset puts the six keys back to false, while other names stored
        // earlier stay true.
        if (mConfigurationPreset == null) {
            mConfigurationPreset = new HashMap<String, Boolean>();
        }

        mConfigurationPreset.put("screenSize", false);
        mConfigurationPreset.put("maxSize", false);
        mConfigurationPreset.put("defaultPosition", false);
        mConfigurationPreset.put("currentPosition", false);
        mConfigurationPreset.put("state", false);
        mConfigurationPreset.put("placementType", false);

    }

    public void destroy() {
        this.mListener = null;
    }

    public boolean areParametersSet() {
        return this.areParametersSet;
    }

}
