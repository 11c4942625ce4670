package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * The ad's content: its type and its source, the HTML or script the ad container renders
 * ("tagData": {"type": "html", "src": "..."}).
 */
public class TagDataEntity implements Serializable {

    private final String type;
    private final String src;

    public TagDataEntity(String type, String src) {
        this.type = type;
        this.src = src;
    }

    public String getSrc() {
        return src;
    }
}
