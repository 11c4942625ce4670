// Stand-in for the tracking SDK's TrackPoint (com.ixridor.adformtrackingsdk, not served by any registry):
// a track point id with the section name, app name, parameters name, order and products set on it.
package com.ixridor.adformtrackingsdk;

import com.ixridor.adformtrackingsdk.entities.Order;
import com.ixridor.adformtrackingsdk.entities.Products;

public class TrackPoint {
    private final long trackPointId;
    private String sectionName;
    private String appName;
    private String parametersName;
    private Order order;
    private Products products;

    public TrackPoint(long trackPointId) {
        this.trackPointId = trackPointId;
    }

    public String getTrackPointId() {
        return String.valueOf(trackPointId);
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getParametersName() {
        return parametersName;
    }

    public void setParametersName(String parametersName) {
        this.parametersName = parametersName;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Products getProducts() {
        return products;
    }

    public void setProducts(Products products) {
        this.products = products;
    }
}
