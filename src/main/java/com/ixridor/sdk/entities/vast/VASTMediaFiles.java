/*
 * Models a MediaFiles element as a list of media file entries, each holding the attributes of one
 * MediaFile tag plus its text. Both classes receive values through defineObject, which passes them
 * to XmlBinder.bind, and the annotations decide which attribute or tag feeds which field. A media
 * file can also be built directly from delivery, type and size, and the list can be set from code
 * instead of parsed.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.util.ArrayList;

@XmlClass(tagName = "MediaFiles")
public class VASTMediaFiles implements XmlParsable, Serializable {
    /**
     * Marked as an array so each MediaFile tag adds one entry; null until something is bound or
     * set, and getMediaFiles returns it unchanged, null included.
     */
    @XmlProperty(tagName = "MediaFile", tagType = TagType.TAG, classType = VASTMediaFile.class, objType = ObjType.ARRAY)
    ArrayList<VASTMediaFile> mediaFiles;

    public void setMediaFiles(ArrayList<VASTMediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    public ArrayList<VASTMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    @Override
    public void defineObject(TagType tagType, String key, Object value) {
        XmlBinder.bind(this, key, value);
    }

    @XmlClass(tagName = "MediaFile")
    public static class VASTMediaFile implements XmlParsable, Serializable {
        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;
        @XmlProperty(tagName = "delivery", tagType = TagType.ATTRIBUTE, classType = String.class)
        String delivery;
        @XmlProperty(tagName = "type", tagType = TagType.ATTRIBUTE, classType = String.class)
        String type;
        /**
         * Bitrates are floats and stay 0 when the attribute is missing, so 0 also means not given.
         */
        @XmlProperty(tagName = "bitrate", tagType = TagType.ATTRIBUTE, classType = Float.class)
        float bitrate;
        @XmlProperty(tagName = "minBitrate", tagType = TagType.ATTRIBUTE, classType = Float.class)
        float minBitrate;
        @XmlProperty(tagName = "maxBitrate", tagType = TagType.ATTRIBUTE, classType = Float.class)
        float maxBitrate;
        @XmlProperty(tagName = "width", tagType = TagType.ATTRIBUTE, classType = Integer.class)
        int width;
        @XmlProperty(tagName = "height", tagType = TagType.ATTRIBUTE, classType = Integer.class)
        int height;
        /**
         * The boolean flags default to false when absent, so a missing attribute reads the same as
         * an explicit false.
         */
        @XmlProperty(tagName = "scalable", tagType = TagType.ATTRIBUTE, classType = Boolean.class)
        boolean scalable;
        @XmlProperty(tagName = "maintainAspectRatio", tagType = TagType.ATTRIBUTE, classType = Boolean.class)
        boolean maintainAspectRatio;
        @XmlProperty(tagName = "codec", tagType = TagType.ATTRIBUTE, classType = String.class)
        String codec;
        @XmlProperty(tagName = "apiFramework", tagType = TagType.ATTRIBUTE, classType = String.class)
        String apiFramework;
        /**
         * The element's own text, bound under the __self-text key.
         */
        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        /**
         * Leaves every field at its Java default until values are bound through defineObject.
         */
        public VASTMediaFile() {
        }

        /**
         * Builds an entry without parsing; id, codec, apiFramework and text stay null, the
         * bitrates stay 0 and both flags stay false, so code reading them must allow for that.
         */
        public VASTMediaFile(String delivery, String type, int width, int height) {
            this.delivery = delivery;
            this.type = type;
            this.width = width;
            this.height = height;
        }

        public String getDelivery() {
            return delivery;
        }

        public String getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getId() {
            return id;
        }

        public float getBitrate() {
            return bitrate;
        }

        public float getMinBitrate() {
            return minBitrate;
        }

        public float getMaxBitrate() {
            return maxBitrate;
        }

        public boolean isScalable() {
            return scalable;
        }

        public boolean isMaintainAspectRatio() {
            return maintainAspectRatio;
        }

        public String getCodec() {
            return codec;
        }

        public String getApiFramework() {
            return apiFramework;
        }

        public String getText() {
            return text;
        }

        @Override
        public void defineObject(TagType tagType, String key, Object value) {
            XmlBinder.bind(this, key, value);
        }
    }
}
