/*
 * Writes a debug log line through Logger when a content page video starts or completes, naming the
 * event and the item, under logTag.
 */
package tracker;

import com.kwad.sdk.api.KsContentPage;

import sdk.Logger;

/**
 * Logs a content page's video events under the given tag.
 */
public class VideoTrackerBase implements KsContentPage.VideoListener {
    public final String logTag;

    public VideoTrackerBase(String logTag) {
        this.logTag = logTag;
    }

    @Override
    public void onVideoPlayStart(String item) {
        Logger.log(logTag, "onVideoPlayStart " + item);
    }

    @Override
    public void onVideoPlayCompleted(String item) {
        Logger.log(logTag, "onVideoPlayCompleted " + item);
    }
}
