package com.ixridor.sdk.network.entities;

import com.ixridor.sdk.network.utils.CoreUtils;

/**
 * Read-only view over a contract response. Each accessor walks the entity chain and returns a
 * fallback value when any link is missing, instead of throwing.
 */
public class BidResponse {

    private static final String SUCCESS = "Bid available";
    private static final String ERROR = "Bid returned empty or error response";

    private AdServingEntity adServingEntity;
    private long            requestTimestamp;
    private long            responseTimestamp;

    /**
     * Set contract response entity.
     * The method helps to get all required bid fields.
     *
     * @param adServingEntity contract response entity.
     */
    public BidResponse(AdServingEntity adServingEntity, long requestTimestamp, long responseTimestamp) {
        this.adServingEntity = adServingEntity;
        this.requestTimestamp = requestTimestamp;
        this.responseTimestamp = responseTimestamp;
    }

    /**
     * Get banner width.
     *
     * @return banner width. -1 in case banner width is not specified.
     */
    public int getWidth() {
        // A null at any link, including a null entity given to the constructor, gives -1.
        try {
            return adServingEntity.getAdEntity().getBannerSizeEntity().getWidth();
        } catch (NullPointerException npe) {
            return -1;
        }
    }

    /**
     * Get banner height.
     *
     * @return banner height. -1 in case banner height is not specified.
     */
    public int getHeight() {
        try {
            return adServingEntity.getAdEntity().getBannerSizeEntity().getHeight();
        } catch (NullPointerException npe) {
            return -1;
        }
    }

    /**
     * Get price.
     *
     * @return price. Return null in case price is not specified.
     */
    public Double getCpm() {
        try {
            // Null means no bid price, and getStatusMessage reports an error in that case.
            return adServingEntity.getAdEntity().getBidPrice();
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Get request unix timestamp.
     *
     * @return request unix timestamp
     */
    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    /**
     * Get bid response unix timestamp.
     *
     * @return Get bid response unix timestamp.
     */
    public long getResponseTimestamp() {
        return responseTimestamp;
    }

    /**
     * Get ad script as a raw string.
     *
     * @return Get ad script as a raw string.
     */
    public String getAdUnitScriptRaw() {
        try {
            return adServingEntity.getAdEntity().getTagDataEntity().getSrc();
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Get ad script as a hash.
     *
     * @return Get ad script as a hash.
     */
    public String getAdUnitScriptEncoded() {
        try {
            // This hashes the same source string that getAdUnitScriptRaw returns. A missing link
            // in the chain gives null.
            return CoreUtils.stringToHash(adServingEntity.getAdEntity().getTagDataEntity().getSrc());
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Get time to respond.
     *
     * @return timeToRespond (end) - timeToRequest (start) value.
     */
    public long getTimeToRespond() {
        // BidLoader supplies both values in whole seconds, so a request at 1000 and a response at
        // 1002 give 2. A response within the same second gives 0.
        return responseTimestamp - requestTimestamp;
    }

    /**
     * Get status message.
     *
     * @return status message.
     */
    public String getStatusMessage() {
        // Success depends only on a price being present. Size, script and currency are not
        // checked.
        if (getCpm() != null) {
            return SUCCESS;
        } else {
            return ERROR;
        }
    }

    /**
     * Get bid response currency.
     *
     * @return bid response currency code.
     */
    public String getCurrency() {
        try {
            return adServingEntity.getAdEntity().getCurrency();
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Get basic entity response details.
     *
     * @return basic response entity data.
     */
    @Override
    public String toString() {
        return "BidResponse{" +
                "statusMessage=" + getStatusMessage() +
                ", currency=" + getCurrency() +
                ", cpm=" + getCpm() +
                ", requestTimestamp=" + requestTimestamp +
                ", responseTimestamp=" + responseTimestamp +
                '}';
    }
}
