/*
 * Combines the lifecycle state (resume or pause) with container visibility into one visible flag,
 * and tells the listener only when that flag changes. The flag is true only when workState is
 * ON_RESUME and the container is visible, and every setter recomputes it through update(). The
 * listener is transient, so after deserialization it is null until setListener is called.
 */
package com.ixridor.sdk.controllers;

import java.io.Serializable;

/**
 * A combination of container visibility and onPause/onResume states
 */
public class VisibilityStateController implements Serializable {
    private WorldState workState = WorldState.UNDEFINED;
    private boolean containerVisibility = false;
    /**
     * Starts false, which matches the initial inputs (UNDEFINED and container hidden), so no
     * callback fires until both conditions hold.
     */
    private boolean visibility;
    private transient Listener listener;


    public VisibilityStateController( Listener listener ) {
        this.listener = listener;
    }

    public void onResume() {
        setWorkState( WorldState.ON_RESUME );
    }

    public void onPause() {
        setWorkState( WorldState.ON_PAUSE );
    }

    /**
     * Only drops the listener; the setters keep updating visibility afterwards but notify nobody.
     */
    public void destroy() {
        listener = null;
    }


    private void update() {
        // Example: onResume() while the container is hidden computes false, which equals the
        // current value, so there is no callback. setContainerVisibility(true) then computes true
        // and notifies with true, and onPause() afterwards notifies with false.
        boolean newState = workState == WorldState.ON_RESUME && containerVisibility;
        if ( visibility != newState ) {
            visibility = newState;
            if ( null != listener ) {
                listener.onVisibilityChange( visibility );
            }
        }
    }

    public void setListener( Listener listener ) {
        this.listener = listener;
    }

    //----------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------

    public void setWorkState(WorldState workState) {
        this.workState = workState;
        update();
    }

    public void setContainerVisibility( boolean containerVisibility ) {
        this.containerVisibility = containerVisibility;
        update();
    }

    //----------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------

    /** Describes lifecycle state from controlled container
     * @return
     */
    public boolean getVisibilityState() {
        return visibility;
    }


    //----------------------------------------------------------------------------------------
    // Interfaces
    //----------------------------------------------------------------------------------------

    public interface Listener {
        void onVisibilityChange( boolean state );
    }

    //----------------------------------------------------------------------------------------
    // Types
    //----------------------------------------------------------------------------------------

    public enum WorldState {
        UNDEFINED( -1 ),
        ON_RESUME( 0 ),
        ON_PAUSE( 1 );

        private int value;

        WorldState( int value ) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0 and 1 back to their states, the inverse of getValue; any other number becomes
         * UNDEFINED.
         */
        public static WorldState parseType(int status) {
            switch (status) {
                case 0:
                    return ON_RESUME;
                case 1:
                    return ON_PAUSE;

                default:
                    return UNDEFINED;
            }
        }

    }

}
