package com.ixridor.sdk.network.entities;

import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's answer to a banner contract request:
 * <pre>
 * {"meta": {"code": 200},
 *  "ad": {"impressionUrl": "...", "refreshInterval": 30,
 *         "tagData": {"type": "html", "src": "&lt;html&gt;..."},
 *         "bannerSize": {"width": 320, "height": 50},
 *         "bidPrice": 1.5, "currency": "EUR"}}
 * </pre>
 * An answer without "ad" means there is no ad to show; without "refreshInterval" the refresh
 * interval is -1 (none sent).
 */
public class AdServingEntity extends ContractEntity {

    private MetaEntity metaEntity;
    private AdEntity adEntity;

    public AdServingEntity(MetaEntity metaEntity, AdEntity adEntity) {
        this.metaEntity = metaEntity;
        this.adEntity = adEntity;
    }

    public AdEntity getAdEntity() {
        return adEntity;
    }

    public static boolean isAdEntityValid(AdServingEntity entity) {
        return entity != null && entity.getAdEntity() != null;
    }

    public static boolean isTagDataEntityValid(AdServingEntity entity) {
        return isAdEntityValid(entity) && entity.getAdEntity().getTagDataEntity() != null;
    }

    /**
     * The ad's content, null when any link is missing.
     */
    public static String getSource(AdServingEntity entity) {
        if (!isTagDataEntityValid(entity)) {
            return null;
        }
        return entity.getAdEntity().getTagDataEntity().getSrc();
    }

    /**
     * The ad's impression url, null when any link is missing.
     */
    public static String getImpressionUrl(AdServingEntity entity) {
        if (!isAdEntityValid(entity)) {
            return null;
        }
        return entity.getAdEntity().getImpressionUrl();
    }

    /**
     * Turns the body into a {@link ContractResponse} carrying an AdServingEntity; a body that is
     * not a JSON object throws AdParseException.
     */
    public static final NetworkResponseParser<AdServingEntity> responseParser = new NetworkResponseParser<AdServingEntity>() {
        @Override
        public NetworkResponse parse(String rawResponse, Class<AdServingEntity> objectType) throws AdParseException {
            if (rawResponse == null) {
                throw new AdParseException("Empty response");
            }
            try {
                JSONObject root = new JSONObject(rawResponse);
                return new ContractResponse<>(new AdServingEntity(parseMeta(root.optJSONObject("meta")),
                        parseAd(root.optJSONObject("ad"))));
            } catch (JSONException e) {
                throw new AdParseException("Failed to parse ad serving response. " + e.getMessage());
            }
        }
    };

    private static MetaEntity parseMeta(JSONObject json) {
        if (json == null) {
            return null;
        }
        MetaEntity meta = new MetaEntity();
        meta.setCode(json.optInt("code"));
        return meta;
    }

    private static AdEntity parseAd(JSONObject json) {
        if (json == null) {
            return null;
        }
        TagDataEntity tagData = null;
        JSONObject tagDataJson = json.optJSONObject("tagData");
        if (tagDataJson != null) {
            tagData = new TagDataEntity(optString(tagDataJson, "type"), optString(tagDataJson, "src"));
        }
        BannerSizeEntity bannerSize = null;
        JSONObject bannerSizeJson = json.optJSONObject("bannerSize");
        if (bannerSizeJson != null) {
            bannerSize = new BannerSizeEntity(bannerSizeJson.optInt("width"), bannerSizeJson.optInt("height"));
        }
        Double bidPrice = json.has("bidPrice") && !json.isNull("bidPrice") ? json.optDouble("bidPrice") : null;
        return new AdEntity(optString(json, "impressionUrl"), json.optInt("refreshInterval", -1), tagData,
                bannerSize, bidPrice, optString(json, "currency"));
    }

    /**
     * Missing and null values give null (optString would give "" and "null").
     */
    private static String optString(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }
}
