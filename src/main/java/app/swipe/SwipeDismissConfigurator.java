package app.swipe;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Applies the settings to the given behavior at construction; the instance itself holds no state.
 */
public class SwipeDismissConfigurator {
    /**
     * Configures the swipe dismiss behavior.
     *
     * @param swipeDismissBehavior The behavior to configure.
     */
    public SwipeDismissConfigurator(SwipeDismissBehavior<?> swipeDismissBehavior) {
        swipeDismissBehavior.e = SwipeDismissBehavior.t(0f, 0.1f, 1f);
        swipeDismissBehavior.f = SwipeDismissBehavior.t(0f, 0.6f, 1f);
        // 0: swipe from start to end
        swipeDismissBehavior.c = 0;
    }
}
