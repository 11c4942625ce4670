/*
 * Holds ad sizes and writes them as the creative_dimensions entry of a JSON fragment, each size a
 * quoted width-x-height string. The array and banner factories return null for missing input, and
 * toGet always throws, so toJson is the only output.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.network.entities.BannerSizeEntity;
import com.ixridor.sdk.utils.AdSize;

public class MraidCreativeDimensionsProperty extends MraidBaseProperty {
    /**
     * Stored as passed, not copied; it can be null only through the public array constructor,
     * which buildDimensions handles.
     */
    private final AdSize[] adSizes;

    public MraidCreativeDimensionsProperty(AdSize[] adSizes) {
        this.adSizes = adSizes;
    }
    public MraidCreativeDimensionsProperty(int width, int height) {
        this.adSizes = new AdSize[]{new AdSize(width, height)};
    }

    public static MraidCreativeDimensionsProperty createWithDimension(AdSize[] adSizes) {
        // A null or empty array gives null instead of an empty dimension list.
        if(adSizes == null || adSizes.length == 0) return null;
        return new MraidCreativeDimensionsProperty(adSizes);
    }

    public static MraidCreativeDimensionsProperty createWithDimension(BannerSizeEntity bannerSize) {
        if(bannerSize == null) return null;
        return new MraidCreativeDimensionsProperty(new AdSize[]{new AdSize(bannerSize.getWidth(), bannerSize.getHeight())});
    }

    public static MraidCreativeDimensionsProperty createWithSize(int width, int height) {
        return new MraidCreativeDimensionsProperty(width, height);
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String getKey() {
        return "creative_dimensions";
    }

    @Override
    public String toJson() {
        // The pair is returned without surrounding braces.
        return "\"creative_dimensions\":" + buildDimensions();
    }

    private String buildDimensions() {
        // A null array gives an empty value, so toJson writes the key with nothing after the
        // colon.
        if(adSizes == null) return "";
        StringBuilder dimensions = new StringBuilder();
        dimensions.append("[");
        for(int i = 0; i < adSizes.length; i++){
            // Null entries are skipped.
            if(adSizes[i] == null) continue;
            // A length above 1 means an entry follows the opening bracket, so skipped nulls never
            // leave stray commas.
            if(dimensions.length() > 1) {
                dimensions.append(",");
            }
            // Sizes 320x50 and 300x250 produce ["320x50","300x250"].
            dimensions.append("\"" + adSizes[i].getWidth() + "x" + adSizes[i].getHeight() + "\"");
        }
        // An array holding only nulls still yields [].
        dimensions.append("]");
        return dimensions.toString();
    }
}
