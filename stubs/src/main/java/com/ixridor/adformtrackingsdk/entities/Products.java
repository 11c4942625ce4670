// Stand-in for the tracking SDK's Products (com.ixridor.adformtrackingsdk.entities, not served by any
// registry): the product items of a track point.
package com.ixridor.adformtrackingsdk.entities;

import java.util.ArrayList;
import java.util.List;

public class Products {
    private final List<ProductItem> itms = new ArrayList<>();

    public void addProductItem(ProductItem item) {
        itms.add(item);
    }

    public List<ProductItem> getItms() {
        return itms;
    }
}
