/*
 * nextInt calls createRandom anew on every draw and returns that Random's next int, so subclasses
 * decide whether one Random is reused.
 */
package random;

import java.util.Random;

/**
 * A RandomSource drawing from the java.util.Random that createRandom returns.
 */
public abstract class RandomAdapter extends RandomSource {
    public abstract Random createRandom();

    @Override
    public int nextInt() {
        return createRandom().nextInt();
    }
}
