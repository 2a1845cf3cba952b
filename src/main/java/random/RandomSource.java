/*
 * DEFAULT delegates to source, which Platform supplies. Since the field is read on each call,
 * DEFAULT works even though it is built before source.
 */
package random;

import java.io.Serializable;

import platform.Platform;

public abstract class  RandomSource {
   public static final RandomSource.Default DEFAULT=new Default();
   public static final RandomSource source=Platform.instance.defaultRandom();
    public abstract int nextInt();

    public static final class Default extends RandomSource implements Serializable {

        public Default() {

        }

        @Override
        public int nextInt() {
            return source.nextInt();
        }
    }

}
