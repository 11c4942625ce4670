package com.ixridor.sdk.network.network;

/**
 * Why a {@link NetworkTask} failed. NETWORK: the server could not be reached or the connection
 * broke; SERVER: the server answered, but not with what was asked for. The code is the HTTP status
 * where one is known, else 0 (or -1 where a caller sets it).
 */
public class NetworkError {

    public enum Type {
        NETWORK, SERVER
    }

    private final Type type;
    private final int code;
    private final String message;

    public NetworkError(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message for people: the message with the status code when there is one.
     */
    public String getMessageVerbal() {
        String text = message != null ? message : "Unknown error";
        return code > 0 ? text + " (code " + code + ")" : text;
    }

    @Override
    public String toString() {
        return type + " error. " + getMessageVerbal();
    }
}
