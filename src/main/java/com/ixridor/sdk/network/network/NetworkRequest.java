package com.ixridor.sdk.network.network;

/**
 * What a {@link NetworkTask} sends: the method, the url (relative to the task's server url, or
 * complete when the task has none) and an optional JSON body.
 */
public class NetworkRequest {

    public enum Method {
        GET, POST
    }

    private final Method method;
    private final String url;
    private String jsonEntity;

    public NetworkRequest(Method method, String url) {
        this.method = method;
        this.url = url;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getJsonEntity() {
        return jsonEntity;
    }

    public void setJsonEntity(String jsonEntity) {
        this.jsonEntity = jsonEntity;
    }
}
