/*
 * Network response that also records the banner type of the ad it carries. Either an entity or a
 * NetworkError goes to the parent, and the single-argument constructors leave the banner type null
 * until setBannerType is called.
 */
package com.ixridor.sdk.network.network;

import com.ixridor.sdk.network.entities.AdformEnum.BannerType;

public class ContractResponse<T> extends NetworkResponse<T> {

    protected BannerType bannerType;

    public ContractResponse(T entity) {
        super(entity);
    }

    public ContractResponse(T entity, BannerType bannerType) {
        super(entity);
        this.bannerType = bannerType;
    }

    public ContractResponse(NetworkError error) {
        super(error);
    }

    public ContractResponse(NetworkError error, BannerType bannerType) {
        super(error);
        this.bannerType = bannerType;
    }

    public BannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(BannerType bannerType) {
        this.bannerType = bannerType;
    }

}
