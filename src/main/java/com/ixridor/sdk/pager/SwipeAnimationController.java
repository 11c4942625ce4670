package com.ixridor.sdk.pager;

/**
 * Swipe directions of the pager's ad view. DisplayController keeps the last one to step the pager
 * when the ad closes and saves it as its int value.
 */
public class SwipeAnimationController {

    public enum Direction {
        LEFT(0),
        RIGHT(1);

        private int value;

        Direction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values give RIGHT, the direction a DisplayController starts with.
         */
        public static Direction parseType(int value) {
            switch (value) {
                case 0:
                    return LEFT;
                default:
                    return RIGHT;
            }
        }
    }
}
