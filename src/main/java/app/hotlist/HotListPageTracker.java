package app.hotlist;

import tracker.PageTrackerBase;

/**
 * Page listener for the hotspot page; all behavior comes from PageTrackerBase.
 */
public final class HotListPageTracker extends PageTrackerBase {
    /**
     * Creates a page tracker.
     *
     * @param logTag tag used for logging
     */
    public HotListPageTracker(String logTag) {
        super(logTag);
    }
}
