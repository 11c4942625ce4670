/*
 * Carries a publisher id under the key "publisher_id" in both GET and JSON form; isValid accepts
 * only ids above zero.
 */
package com.ixridor.sdk.network.mraid.properties;

public class MraidPublisherIdProperty extends MraidBaseProperty {

    private final int publisherId;

    MraidPublisherIdProperty(int publisherTag){
        this.publisherId = publisherTag;
    }

    public static MraidPublisherIdProperty createWithPublisherId(int publisherTag){
        return new MraidPublisherIdProperty(publisherTag);
    }

    public boolean isValid(){
        return publisherId > 0;
    }

    @Override
    public String toGet() {
        return "publisher_id="+publisherId;
    }

    @Override
    public String getKey() {
        return "publisher_id";
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append("\"publisher_id\"");
        json.append(":");
        // The value -1 is written as JSON null, giving "publisher_id":null; every other id,
        // including 0, is written as a number.
        json.append(publisherId == -1 ? "null" : publisherId);
        return json.toString();
    }
}
