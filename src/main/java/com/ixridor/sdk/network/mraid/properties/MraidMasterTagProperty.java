package com.ixridor.sdk.network.mraid.properties;

/**
 * The master tag (placement) id the ad is requested for: "master_tag_id":123.
 */
public class MraidMasterTagProperty extends MraidBaseProperty {

    public static final String KEY = "master_tag_id";

    private final int masterTagId;

    MraidMasterTagProperty(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public static MraidMasterTagProperty createWithMasterTag(int masterTagId) {
        return new MraidMasterTagProperty(masterTagId);
    }

    /**
     * Only positive ids are valid; -1 is the "not set" value.
     */
    public boolean isValid() {
        return masterTagId > 0;
    }

    @Override
    public String toGet() {
        return KEY + "=" + masterTagId;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String toJson() {
        return "\"" + KEY + "\":" + masterTagId;
    }
}
