/*
 * Carries a dynamic price and writes it unquoted under "dynamic_price"; only JSON output is
 * offered.
 */
package com.ixridor.sdk.network.mraid.properties;

/*
Price property that conforms mraid standards

"dynamic_price":<value>

example string: "dynamic_price":3.63
 */
public class MraidPriceProperty extends MraidBaseProperty {
    private final double price;

    public MraidPriceProperty(double price){
        this.price = price;
    }

    @Override
    public String getKey() {
        return "dynamic_price";
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append("\"dynamic_price\"");
        json.append(":");
        // Uses Java's double formatting, so 2 is written as 2.0 and values from 10 million upward
        // switch to E notation.
        json.append(price);

        return json.toString();
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }
}
