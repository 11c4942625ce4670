/*
 * Groups the ad SDK's enums, each of which pairs its constants with an int code read through
 * getValue and offers static parseType methods that turn an int, and for some a string, back into
 * a constant. Parsing never throws; any code or text a parser does not know falls back to a
 * constant, and which one differs per enum, so callers must check the fallback of the enum they
 * use. State and PlacementType also render constants as lowercase strings, while
 * VideoPlayerSkinType carries no code at all.
 */
package com.ixridor.sdk.entities;

public class AdformEnum {
    /**
     * Holds state.
     */
    public enum State {
        /**
         * Undefined state.
         */
        UNDEFINED(-1),
        /**
         * State is loading (not shown yet to user)
         */
        LOADING(0),
        /**
         * Ad is in its default state.
         */
        DEFAULT(1),
        /**
         * Ad is in expanded state.
         */
        EXPANDED(2),
        /**
         * Ad is in resized state. Resized state means that it is resized not expanded.
         */
        RESIZED(3),
        /**
         * Ad is hidden from the user.
         */
        HIDDEN(4);

        private int value = -1;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0 to 4 onto LOADING through HIDDEN; every other code, -1 included, yields LOADING,
         * so UNDEFINED is never produced here. For example parseType(7) and parseType(-1) both
         * return LOADING.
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
                default:
                    return LOADING;
            }
        }

        /**
         * Returns the lowercase name for each known state, such as "expanded" for EXPANDED;
         * UNDEFINED falls to the default branch and returns null, and a null argument makes the
         * switch throw NullPointerException.
         */
        public static String getStateString(State stateEnum) {
            switch (stateEnum) {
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
                default:
                    return null;
            }
        }
    }

    /**
     * Three constants share the code 0 and INTERSTITIAL has 1, so getValue cannot tell BANNER,
     * EXPAND and RESIZE apart.
     */
    public enum CoreType {
        UNDEFINED(-1),
        BANNER(0),
        EXPAND(0),
        RESIZE(0),
        INTERSTITIAL(1),;

        private int value = -1;

        CoreType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reads codes 0 to 3 in declaration order after UNDEFINED, giving BANNER, EXPAND, RESIZE
         * and INTERSTITIAL; this numbering is not the one getValue returns, so parseType(1) gives
         * EXPAND while INTERSTITIAL.getValue() is 1. Any other code gives UNDEFINED.
         */
        public static CoreType parseType(int status) {
            switch (status) {
                case 0:
                    return BANNER;
                case 1:
                    return EXPAND;
                case 2:
                    return RESIZE;
                case 3:
                    return INTERSTITIAL;
                default:
                    return UNDEFINED;
            }
        }
    }

    public enum PlacementType {
        UNKNOWN(-1),
        INLINE(0),
        INTERSTITIAL(1),
        VIDEO(2);

        private int value = -1;

        PlacementType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Inverse of getValue for 0 to 2; any other code, including -1, gives UNKNOWN.
         */
        public static PlacementType parseType(int status) {
            switch (status) {
                case 0:
                    return INLINE;
                case 1:
                    return INTERSTITIAL;
                case 2:
                    return VIDEO;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Gives a lowercase name for every constant, UNKNOWN included as "unknown", so no declared
         * constant reaches the default branch; a null argument throws NullPointerException from
         * the switch.
         */
        public static String getPlacementString(PlacementType type) {
            switch (type) {
                case INLINE:
                    return "inline";
                case INTERSTITIAL:
                    return "interstitial";
                case VIDEO:
                    return "video";
                case UNKNOWN:
                    return "unknown";
                default:
                    return null;
            }
        }
    }

    public enum OrientationType {
        UNDEFINED(-1),
        PORTRAIT(0),
        LANDSCAPE(1);

        private int value = -1;

        OrientationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Inverse of getValue for 0 and 1; any other code gives UNDEFINED.
         */
        public static OrientationType parseType(int status) {
            switch (status) {
                case 0:
                    return PORTRAIT;
                case 1:
                    return LANDSCAPE;
                default:
                    return UNDEFINED;
            }
        }
    }

    public enum ForcedOrientation {
        UNKNOWN(-1),
        NONE(0),
        LANDSCAPE(1),
        PORTRAIT(2);

        private int value = -1;

        ForcedOrientation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Inverse of getValue for 0 to 2, with UNKNOWN for anything else. PORTRAIT is 2 here but 0
         * in OrientationType, so codes of the two orientation enums are not interchangeable.
         */
        public static ForcedOrientation parseType(int type) {
            switch (type) {
                case 0:
                    return NONE;
                case 1:
                    return LANDSCAPE;
                case 2:
                    return PORTRAIT;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Matches exact lowercase text only, so "Portrait" or " portrait" gives UNKNOWN, as does
         * null.
         */
        public static ForcedOrientation parseType(String type) {
            if (type == null)
                return UNKNOWN;
            if (type.equals("portrait"))
                return PORTRAIT;
            else if (type.equals("landscape"))
                return LANDSCAPE;
            else if (type.equals("none"))
                return NONE;
            else
                return UNKNOWN;
        }
    }

    public enum AdPositionType {
        UNKNOWN(-1),
        TOP(0),
        BOTTOM(1);

        private int value = -1;

        AdPositionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Lowercases the input with the default locale before comparing, so "TOP" and "Top" both
         * give TOP; null and any other text give UNKNOWN.
         */
        public static AdPositionType parseType(String type) {
            if (type == null)
                return UNKNOWN;
            if (type.toLowerCase().equals("top"))
                return TOP;
            else if (type.toLowerCase().equals("bottom"))
                return BOTTOM;
            else
                return UNKNOWN;
        }
    }

    public enum ExpandType {
        UNDEFINED(-1),
        ONE_PART(0),
        TWO_PART(1);

        private int value = -1;

        ExpandType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * -1, 0 and 1 map to their own constants, but any other code falls back to ONE_PART rather
         * than UNDEFINED, so parseType(5) returns ONE_PART.
         */
        public static ExpandType parseType(int status) {
            switch (status) {
                case -1:
                    return UNDEFINED;
                case 0:
                    return ONE_PART;
                case 1:
                    return TWO_PART;
                default:
                    return ONE_PART;
            }
        }
    }

    public enum ResizeCloseType {
        UNDEFINED(-1),
        TOP_LEFT(0),
        TOP_RIGHT(1),
        BOTTOM_LEFT(2),
        BOTTOM_RIGHT(3),
        CENTER(4),
        TOP_CENTER(5),
        BOTTOM_CENTER(6);

        private int value = -1;

        ResizeCloseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Inverse of getValue for 0 to 6; any other code gives UNDEFINED.
         */
        public static ResizeCloseType parseType(int status) {
            switch (status) {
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
                default:
                    return UNDEFINED;
            }
        }

        /**
         * Accepts only the exact hyphenated lowercase names, for example "top-right" gives
         * TOP_RIGHT; other casing, underscores as in "top_right", null and any other text give
         * UNDEFINED.
         */
        public static ResizeCloseType parseType(String type) {
            if (type == null)
                return UNDEFINED;
            else if (type.equals("top-left"))
                return TOP_LEFT;
            else if (type.equals("top-right"))
                return TOP_RIGHT;
            else if (type.equals("center"))
                return CENTER;
            else if (type.equals("bottom-left"))
                return BOTTOM_LEFT;
            else if (type.equals("bottom-right"))
                return BOTTOM_RIGHT;
            else if (type.equals("top-center"))
                return TOP_CENTER;
            else if (type.equals("bottom-center"))
                return BOTTOM_CENTER;
            else
                return UNDEFINED;
        }
    }

    public enum AnimationType {
        NO_ANIMATION(-1),
        SLIDE(0),
        FADE(1);

        private int value = -1;

        AnimationType(int value) {
            this.value = value;
        }

        /**
         * Only -1, 0 and 1 are known codes; anything else returns defaultAnim exactly as passed,
         * null included.
         */
        public static AnimationType parseType(int status, AnimationType defaultAnim) {
            switch (status) {
                case -1:
                    return NO_ANIMATION;
                case 0:
                    return SLIDE;
                case 1:
                    return FADE;
                default:
                    return defaultAnim;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Carries no int code and has no parser, so it converts only through the built-in name and
     * valueOf.
     */
    public enum VideoPlayerSkinType {
        DEFAULT,
        MINIMAL
    }
}
