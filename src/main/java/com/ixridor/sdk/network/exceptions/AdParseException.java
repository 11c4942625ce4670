/*
 * Checked exception that carries only a message text, passed straight to Exception.
 */
package com.ixridor.sdk.network.exceptions;

public class AdParseException extends Exception {
    public AdParseException(String txt) {
        super(txt);
    }
}
