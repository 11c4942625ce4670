/*
 * Checked exception that carries a string error code, which getErrorCode returns unchanged.
 */
package com.ixridor.sdk.network.network;

public class AuthorizationError extends Exception {

    private String mErrorInnerCode;

    public AuthorizationError(String errorCode) {
        mErrorInnerCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorInnerCode;
    }

}
