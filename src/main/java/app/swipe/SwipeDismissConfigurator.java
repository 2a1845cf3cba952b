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
        swipeDismissBehavior.setStartAlphaSwipeDistance(0.1f);
        swipeDismissBehavior.setEndAlphaSwipeDistance(0.6f);
        // 0: swipe from start to end
        swipeDismissBehavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
    }
}
