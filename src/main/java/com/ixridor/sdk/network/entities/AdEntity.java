package com.ixridor.sdk.network.entities;

import java.io.Serializable;

/**
 * One ad of an ad serving response ("ad": {...}): where to report its impression, how many seconds
 * until the next request (0: no refresh), its content, its size and, for header bidding, its price
 * and currency. Any of them may be missing.
 */
public class AdEntity implements Serializable {

    private String impressionUrl;
    private int refreshInterval;
    private TagDataEntity tagDataEntity;
    private BannerSizeEntity bannerSizeEntity;
    private Double bidPrice;
    private String currency;

    public AdEntity() {
    }

    public AdEntity(String impressionUrl, int refreshInterval, TagDataEntity tagDataEntity,
                    BannerSizeEntity bannerSizeEntity, Double bidPrice, String currency) {
        this.impressionUrl = impressionUrl;
        this.refreshInterval = refreshInterval;
        this.tagDataEntity = tagDataEntity;
        this.bannerSizeEntity = bannerSizeEntity;
        this.bidPrice = bidPrice;
        this.currency = currency;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public TagDataEntity getTagDataEntity() {
        return tagDataEntity;
    }

    public void setTagDataEntity(TagDataEntity tagDataEntity) {
        this.tagDataEntity = tagDataEntity;
    }

    public BannerSizeEntity getBannerSizeEntity() {
        return bannerSizeEntity;
    }

    public Double getBidPrice() {
        return bidPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
