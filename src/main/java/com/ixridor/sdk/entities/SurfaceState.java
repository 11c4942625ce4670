/*
 * Surface lifecycle states; parseType maps 0 to DESTROYED and 1 to CREATED, and any other code
 * returns the caller's default.
 */
package com.ixridor.sdk.entities;

public enum SurfaceState {
    /**
     * Shares code 1 with CREATED, so parseType(1) never yields UNDEFINED.
     */
    UNDEFINED(1),
    CREATED(1),
    DESTROYED(0);

    private int value = -1;

    SurfaceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SurfaceState parseType(int status, SurfaceState defaultSurfaceState) {
        switch (status) {
            case 0:
                return DESTROYED;
            case 1:
                return CREATED;
            default:
                return defaultSurfaceState;
        }
    }
}
