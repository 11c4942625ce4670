package com.ixridor.sdk.network.entities;

/**
 * Groups the enums that map integer or string codes to SDK types. Each parseType has its own
 * fallback for unknown input, noted at the method.
 */
public class AdformEnum {
    public enum VideoPlayerType{
        CONTENT_PLAYER,
        playerType,
        AD_PLAYER
    }

    public enum VideoPlayerSkinType{
        DEFAULT(0),
        MINIMAL(1);

        private int value;

        public int getValue() {
            return value;
        }

        VideoPlayerSkinType(int state) {
            this.value = state;
        }

        /**
         * Any value other than 0 or 1 yields null, not a default constant.
         */
        public static VideoPlayerSkinType parseType(int type) {
            if (type == 0) {
                return DEFAULT;
            } else if (type == 1) {
                return MINIMAL;
            }
            return null;
        }
    }

    public enum AdPositionType {
        UNKNOWN(-1),

        TOP(0),

        BOTTOM(1);
        private int value;

        AdPositionType(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matching ignores case, so "Top" and "TOP" both give TOP. Null or any other text gives
         * UNKNOWN.
         */
        public static AdPositionType parseType(String type) {
            if (type == null) {
                return UNKNOWN;
            }

            if (type.toLowerCase().equals("top")) {
                return TOP;
            } else if (type.toLowerCase().equals("bottom")) {
                return BOTTOM;
            } else {
                return UNKNOWN;
            }
        }
    }


    public enum AnimationType {

        /**
         * No animation.
         */
        NO_ANIMATION(-1),

        /**
         * Slide animation.
         */
        SLIDE(0),

        /**
         * Fade animation.
         */
        FADE(1);

        private int value;

        AnimationType(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Values outside -1 to 1 return the caller's defaultType, which may itself be null.
         */
        public static AnimationType parseType(int type, AnimationType defaultType) {
            switch (type) {
                case -1:
                    return AnimationType.NO_ANIMATION;
                case 0:
                    return AnimationType.SLIDE;
                case 1:
                    return AnimationType.FADE;
            }
            return defaultType;
        }

        /**
         * Transfers animation type from unity animation type.
         * The main difference is that Unity neutral parameter is last in parameter list.
         *
         * @param type interstitial animation type
         * @return animation type
         */
        public static AnimationType parseUnityType(int type) {
            // Unity numbering puts the neutral value last: 0 is slide, 1 is fade, 2 is none. Any
            // other value also gives NO_ANIMATION.
            switch (type) {
                case 0:
                    return AnimationType.SLIDE;
                case 1:
                    return AnimationType.FADE;
                case 2:
                    return AnimationType.NO_ANIMATION;
            }
            return NO_ANIMATION;
        }
    }

    public enum OrientationType {
        /**
         * Orientation is not defined.
         */
        UNDEFINED(-1),

        /**
         * Ad is currently portrait.
         */
        PORTRAIT(0),

        /**
         * Ad is currently landscape.
         */
        LANDSCAPE(1);

        private int value;

        OrientationType(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * -1 and every unlisted value give UNDEFINED.
         */
        public static OrientationType parseType(int type) {
            switch (type) {
                case 0:
                    return OrientationType.PORTRAIT;
                case 1:
                    return OrientationType.LANDSCAPE;
            }
            return UNDEFINED;
        }

    }

    /**
     * BANNER, EXPAND and RESIZE all have value 0, so getValue cannot tell them apart.
     */
    public enum CoreType {
        /**
         * A type of core is not defined.
         */
        UNDEFINED(-1),
        /**
         * A banner's core.
         */
        BANNER(0),
        /**
         * Expanded banner's core.
         */
        EXPAND(0),
        /**
         * Resized banner's core.
         */
        RESIZE(0),
        /**
         * An interstitial's core.
         */
        INTERSTITIAL(1);

        private int value;

        CoreType(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes follow this switch's own order, not getValue. 1 gives EXPAND even though
         * INTERSTITIAL.getValue() is 1, and INTERSTITIAL comes only from 3. Passing getValue back
         * into parseType does not always return the same constant.
         */
        public static CoreType parseType(int type) {
            switch (type) {
                case 0:
                    return CoreType.BANNER;
                case 1:
                    return CoreType.EXPAND;
                case 2:
                    return CoreType.RESIZE;
                case 3:
                    return CoreType.INTERSTITIAL;
            }
            return UNDEFINED;
        }

    }

    public enum PlacementType {
        /**
         * Placement type of ad is not sent.
         */
        UNKNOWN(-1),

        /**
         * Ad will be placed inline.
         */
        INLINE(0),

        /**
         * Ad will be shown as interstitial.
         */
        INTERSTITIAL(1),

        /**
         * Ad will be shown as video ad with controls.
         */
        VIDEO(2);

        private int value;

        PlacementType(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        public static PlacementType parseType(int status) {
            switch (status) {
                case 0:
                    return INLINE;
                case 1:
                    return INTERSTITIAL;
                case 2:
                    return VIDEO;
            }
            return UNKNOWN;
        }

        /**
         * Every constant, UNKNOWN included, has a string. The trailing return is reached by no
         * constant.
         */
        public static String getPlacementString(PlacementType placementType) {
            switch (placementType) {
                case INLINE:
                    return "inline";
                case INTERSTITIAL:
                    return "interstitial";
                case VIDEO:
                    return "video";
                case UNKNOWN:
                    return "unknown";
            }

            return null;
        }
    }


    public enum BannerType {
        BANNER(0),
        VIDEO(1);

        private int value;

        BannerType(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 0 gives BANNER. Every other value, including negatives, gives VIDEO.
         */
        public static BannerType parseType(int status) {
            switch (status) {
                case 0:
                    return BANNER;
            }
            return VIDEO;
        }
    }

    public enum State {
        /**
         * State of view is not defined or ad view is not created.
         */
        UNDEFINED(-1),

        /**
         * Ad web content is loading to view.
         * This state exists between UNDEFINED and DEFAULT.
         */
        LOADING(0),

        /**
         * Ad is loaded into web view and displayed in ad frame.
         */
        DEFAULT(1),

        /**
         * Ad is expanded to full screen.
         */
        EXPANDED(2),

        /**
         * Ad frame's size is changed. It can be smaller or larger than banner size.
         */
        RESIZED(3),

        /**
         * Ad is hidden.
         */
        HIDDEN(4);

        private int value;

        State(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes, including -1, give LOADING. UNDEFINED is never returned here.
         */
        public static State parseType(int status) {
            switch (status) {
                case 0:
                    return LOADING;
                case 1:
                    return DEFAULT;
                case 2:
                    return EXPANDED;
                case 3:
                    return RESIZED;
                case 4:
                    return HIDDEN;
            }
            return LOADING;
        }

        /**
         * UNDEFINED has no string and yields null.
         */
        public static String getStateString(State state) {
            switch (state) {
                case LOADING:
                    return "loading";
                case DEFAULT:
                    return "default";
                case EXPANDED:
                    return "expanded";
                case RESIZED:
                    return "resized";
                case HIDDEN:
                    return "hidden";
            }

            return null;
        }

    }

    /**
     * Type of expansion employed by the ad:
     * 1-part expandable (may be either the ad or a portion of the Web page).
     * 2-part expandable (may include a portion of the Web page and video/other content).
     */

    public enum ExpandType {

        /**
         * Expandable view type not defined.
         */
        UNDEFINED(-1),

        /**
         * 1-part expandable (may be either the ad or a portion of the Web page).
         */
        ONE_PART(0),

        /**
         * 2-part expandable (may include a portion of the Web page and video/other content).
         */
        TWO_PART(1);

        private int value;

        ExpandType(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlisted values fall back to ONE_PART, while -1 gives UNDEFINED.
         */
        public static ExpandType parseType(int type) {
            switch (type) {
                case -1:
                    return UNDEFINED;
                case 0:
                    return ONE_PART;
                case 1:
                    return TWO_PART;
            }
            return ONE_PART;
        }
    }

    /**
     * Optional custom close position enumeration: top-left, top-right, center,
     * bottom-left, bottom-right, top-center, bottom-center.
     */
    public enum ResizeCloseType {

        /**
         * Not defined.
         */
        UNDEFINED(-1),

        /**
         * Top left corner.
         */
        TOP_LEFT(0),

        /**
         * Top right corner.
         */
        TOP_RIGHT(1),

        /**
         * Bottom left corner.
         */
        BOTTOM_LEFT(2),

        /**
         * Bottom right corner.
         */
        BOTTOM_RIGHT(3),

        /**
         * Center..
         */
        CENTER(4),

        /**
         * Top center.
         */
        TOP_CENTER(5),

        /**
         * Bottom center.
         */
        BOTTOM_CENTER(6);

        private int value;

        ResizeCloseType(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes match the constant values 0 to 6. Any other value gives UNDEFINED.
         */
        public static ResizeCloseType parseType(int type) {
            switch (type) {
                case 0:
                    return TOP_LEFT;
                case 1:
                    return TOP_RIGHT;
                case 2:
                    return BOTTOM_LEFT;
                case 3:
                    return BOTTOM_RIGHT;
                case 4:
                    return CENTER;
                case 5:
                    return TOP_CENTER;
                case 6:
                    return BOTTOM_CENTER;
            }
            return UNDEFINED;
        }

        /**
         * Creates resize close type using the string value and returns the enum.
         *
         * @param type string value of close type
         * @return Enum value of resize close type
         */
        public static ResizeCloseType parseType(String type) {
            // Matching is exact and case-sensitive, so only lowercase hyphenated names are
            // accepted. "Top-Left" gives UNDEFINED.
            if (type == null) {
                return UNDEFINED;
            }

            if (type.equals("top-left")) {
                return TOP_LEFT;
            } else if (type.equals("top-right")) {
                return TOP_RIGHT;
            } else if (type.equals("center")) {
                return CENTER;
            } else if (type.equals("bottom-left")) {
                return BOTTOM_LEFT;
            } else if (type.equals("bottom-right")) {
                return BOTTOM_RIGHT;
            } else if (type.equals("top-center")) {
                return TOP_CENTER;
            } else if (type.equals("bottom-center")) {
                return BOTTOM_CENTER;
            }

            return UNDEFINED;
        }

    }


    /**
     * Ad view may have different orientation than device.
     */
    public enum ForcedOrientation {

        /**
         * Orientation type not defined.
         */
        UNKNOWN(-1),

        /**
         * Default by application settings.
         */
        NONE(0),

        /**
         * Force landscape.
         */
        LANDSCAPE(1),

        /**
         * Force portrait.
         */
        PORTRAIT(2);

        private int value;

        ForcedOrientation(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes match getValue: 0 is none, 1 is landscape, 2 is portrait. Any other value gives
         * UNKNOWN.
         */
        public static ForcedOrientation parseType(int type) {
            switch (type) {
                case 0:
                    return NONE;
                case 1:
                    return LANDSCAPE;
                case 2:
                    return PORTRAIT;
            }
            return UNKNOWN;
        }

        /**
         * Matching is case-sensitive. Only "portrait", "landscape" and "none" are recognised. Null
         * and any other text give UNKNOWN.
         */
        public static ForcedOrientation parseType(String type) {
            if (type == null) {
                return UNKNOWN;
            }

            if (type.equals("portrait")) {
                return PORTRAIT;
            } else if (type.equals("landscape")) {
                return LANDSCAPE;
            } else if (type.equals("none")) {
                return NONE;
            }

            return UNKNOWN;
        }

    }
}
