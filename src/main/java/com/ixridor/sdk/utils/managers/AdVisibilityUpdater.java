/*
 * Tracks three independent conditions (load result, on-screen position, app visibility) and tells
 * the listener the view is visible only when all three are favourable. Every setter, including the
 * position callback from AdPositionUpdater, overwrites its own part, keeps the other two, and then
 * pushes the combined result to the listener, even if that result did not change. The three values
 * can be saved to a Bundle as ints and restored later, which also re-sends the combined result.
 */
package com.ixridor.sdk.utils.managers;

import android.os.Bundle;

/**
 * Simple visibility updater. Used for updating the visibility of ad activity.
 */
public class AdVisibilityUpdater implements AdPositionUpdater.VisibilityListener {

    public static final String GENERAL_STATE = "GENERAL_STATE";

    public static final String ON_SCREEN_STATE = "ON_SCREEN_STATE";

    public static final String IGNORE_CHANGE_STATE = "IGNORE_CHANGE_STATE";

    public static final String APP_STATE = "APP_STATE";

    /**
     * Classes that affect the visibility of an element inside an AdActivity.
     */
    public enum OnScreenState {
        /**
         * The int values are what saveState writes and parseType reads back, so they must stay
         * stable.
         */
        ON_SCREEN(0),
        OFF_SCREEN(1);

        private int value;

        private OnScreenState(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static OnScreenState parseType(int value) {
            switch (value) {
                case 0:
                    return ON_SCREEN;
                case 1:
                    return OFF_SCREEN;
                default:
                    // Any unknown code is read as OFF_SCREEN, so a bad saved value hides the view.
                    return OFF_SCREEN;
            }
        }
    }

    public enum AppVisibilityState {
        APP_HIDDEN(0),
        APP_VISIBLE(1);

        private int value;

        private AppVisibilityState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AppVisibilityState parseType(int value) {
            switch (value) {
                case 0:
                    return APP_HIDDEN;
                case 1:
                    return APP_VISIBLE;
                default:
                    // Unknown codes fall back to APP_HIDDEN.
                    return APP_HIDDEN;
            }
        }
    }

    public enum GeneralState {
        LOAD_SUCCESSFUL(0),
        LOAD_FAIL(1);

        private int value;

        private GeneralState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static GeneralState parseType(int value) {
            switch (value) {
                case 0:
                    return LOAD_SUCCESSFUL;
                case 1:
                    return LOAD_FAIL;
                default:
                    // Unlike the other two enums, an unknown code here maps to the favourable
                    // value LOAD_SUCCESSFUL.
                    return LOAD_SUCCESSFUL;
            }
        }
    }

    public interface Listener {
        public void changeVisibility(boolean visible);
        public boolean isAnimating();
    }

    /**
     * The start values LOAD_FAIL, OFF_SCREEN and APP_HIDDEN give a combined result of not visible
     * until each one is changed.
     */
    private GeneralState generalState = GeneralState.LOAD_FAIL;

    private OnScreenState onScreenState = OnScreenState.OFF_SCREEN;

    private AppVisibilityState appState = AppVisibilityState.APP_HIDDEN;

    private Listener listener;

    public AdVisibilityUpdater(Listener listener) {
        this.listener = listener;
    }

    /**
     * This is a bit confusing to understand.
     * On position update gets triggered by visibility listener.
     */
    @Override
    public void onPositionUpdate(boolean pos) {
        // true means on screen, false means off screen; the other two states are kept.
        setViewState(pos ? OnScreenState.ON_SCREEN : OnScreenState.OFF_SCREEN);
    }

    public void restoreOldState() {
        // Sends the current combination to the listener again without changing anything.
        setViewState(generalState, onScreenState, appState);
    }

    /**
     * All three fields end up favourable, and the listener gets a single true call, because the
     * first two are set directly and only the last goes through setViewState.
     */
    public void setViewStateVisible() {
        onScreenState = OnScreenState.ON_SCREEN;
        generalState = GeneralState.LOAD_SUCCESSFUL;
        setViewState(AppVisibilityState.APP_VISIBLE);
    }

    public void setViewState(GeneralState generalState) {
        setViewState(generalState, onScreenState, appState);
    }

    public void setViewState(OnScreenState onScreenState) {
        setViewState(generalState, onScreenState, appState);
    }

    public void setViewState(AppVisibilityState appState) {
        setViewState(generalState, onScreenState, appState);
    }

    /**
     * Visible only if all three match; for example LOAD_SUCCESSFUL, ON_SCREEN and APP_HIDDEN gives
     * false.
     */
    public void setViewState(GeneralState generalState, OnScreenState onScreenState, AppVisibilityState appState) {
        this.generalState = generalState;
        this.onScreenState = onScreenState;
        this.appState = appState;


        boolean newState = this.generalState == GeneralState.LOAD_SUCCESSFUL
                && this.onScreenState == OnScreenState.ON_SCREEN
                && appState == AppVisibilityState.APP_VISIBLE;

        // After destroy the fields still update, but no one is notified.
        if (listener != null) {
            listener.changeVisibility(newState);
        }
    }

    public void destroy() {
        listener = null;
    }

    /**
     * SAve state of updater.
     * @return bundle with the saved data.
     */
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putInt(GENERAL_STATE, generalState.getValue());
        bundle.putInt(ON_SCREEN_STATE, onScreenState.getValue());
        bundle.putInt(APP_STATE, appState.getValue());
        return bundle;
    }

    /**
     * Method to restore state from a saved bundle inside the updater.
     *
     * @param bundle - bundle previously saved by updater.
     */
    public void restoreState(Bundle bundle) {
        if (bundle == null) return;
        // A missing key reads as 0, so a bundle without these keys restores LOAD_SUCCESSFUL,
        // ON_SCREEN and APP_HIDDEN, which is still not visible.
        generalState = GeneralState.parseType(bundle.getInt(GENERAL_STATE));
        onScreenState = OnScreenState.parseType(bundle.getInt(ON_SCREEN_STATE));
        appState = AppVisibilityState.parseType(bundle.getInt(APP_STATE));
        restoreOldState();
    }

    @Override
    public String toString() {
        return "AdVisibilityUpdater{" +
                "generalState=" + generalState +
                ", onScreenState=" + onScreenState +
                ", appState=" + appState +
                '}';
    }
}
