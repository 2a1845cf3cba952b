/* Stand-in for the log forest bundled with the Kuaishou SDK (not the real library): planted trees receive log calls. */
package com.kwai.video.hodor.util;

import java.util.ArrayList;
import java.util.List;

public final class Timber {
    static final List<Tree> FOREST = new ArrayList<>();

    public static void plant(Tree tree) {
        synchronized (FOREST) {
            FOREST.add(tree);
        }
    }

    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }
}
