/* Stand-in for the log forest bundled with the Kuaishou SDK (not the real library): it takes the planted tree and logs nothing to it. */
package com.kwai.video.hodor.util;

public final class Timber {
    /**
     * Empty here, so the tree is never kept and never receives a message, whereas a tree planted
     * in Timber gets every later log call.
     */
    public static void plant(Tree tree) {
    }

    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }
}
