/*
 * Writes a version string as a quoted JSON member under "sdk_version"; asking for GET output
 * throws.
 */
package com.ixridor.sdk.network.mraid.properties;

/*
Holds the SDK version and returns it as a json property
 */
public class MraidSdkVersionProperty extends MraidBaseProperty {

    public static final String SDK_VERSION = "sdk_version";

    private final String value;

    MraidSdkVersionProperty(String value) {
        this.value = value;
    }

    public static MraidSdkVersionProperty createWithMasterTag(String value) {
        return new MraidSdkVersionProperty(value);
    }

    /**
     * Not supported
     */
    @Override
    public String toGet() {
        throw new IllegalStateException("not supported");
    }

    @Override
    public String getKey() {
        return SDK_VERSION;
    }

    @Override
    public String toJson() {
        // The value is placed between quotes as it stands, so 1.2 gives "sdk_version":"1.2" and a
        // null value gives "sdk_version":"null".
        return "\"" + SDK_VERSION + "\":\"" + value + "\"";
    }
}
