/*
 * Each call to createRandom returns the calling thread's ThreadLocalRandom, so every thread gets
 * its own generator.
 */
package threadlocal;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.RandomAdapter;

public final class ThreadLocalRandomSource extends RandomAdapter {
    @Override
    public Random createRandom() {
        return ThreadLocalRandom.current();
    }
}
