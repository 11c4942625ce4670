/*
 * Checked exception that carries only a message text, passed straight to Exception.
 */
package com.ixridor.sdk.network.exceptions;

public class AdParameterException extends Exception {
    public AdParameterException(String txt) {
        super(txt);
    }
}
