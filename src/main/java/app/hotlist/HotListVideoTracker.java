package app.hotlist;

import tracker.VideoTrackerBase;

/**
 * Video listener for the hotspot page; all behavior comes from VideoTrackerBase.
 */
public final class HotListVideoTracker extends VideoTrackerBase {
    /**
     * Creates a video tracker.
     *
     * @param logTag tag used for logging
     */
    public HotListVideoTracker(String logTag) {
        super(logTag);
    }
}
