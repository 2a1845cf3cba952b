/*
 * A single shared Platform, whose defaultRandom builds a new ThreadLocalRandomSource on every
 * call.
 */
package platform;

import random.RandomSource;
import threadlocal.ThreadLocalRandomSource;

/**
 * What this platform provides; its default random source draws from the calling thread's
 * ThreadLocalRandom.
 */
public class Platform {
    public static final Platform instance = new Platform();

    public RandomSource defaultRandom() {
        return new ThreadLocalRandomSource();
    }
}
