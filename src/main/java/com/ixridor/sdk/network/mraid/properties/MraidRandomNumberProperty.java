package com.ixridor.sdk.network.mraid.properties;

import java.util.Random;

/**
 * A random number added to URLs (rnd=12345) so that no cache answers a request with an earlier
 * response.
 */
public class MraidRandomNumberProperty extends MraidBaseProperty {

    public static final String KEY = "rnd";

    private static final Random RANDOM = new Random();

    private final int randomNumber;

    MraidRandomNumberProperty(int randomNumber) {
        this.randomNumber = randomNumber;
    }

    /**
     * Each call draws a new non-negative number.
     */
    public static MraidRandomNumberProperty createWithRandomNumber() {
        return new MraidRandomNumberProperty(RANDOM.nextInt(Integer.MAX_VALUE));
    }

    @Override
    public String toGet() {
        return KEY + "=" + randomNumber;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String toJson() {
        return "\"" + KEY + "\":" + randomNumber;
    }
}
