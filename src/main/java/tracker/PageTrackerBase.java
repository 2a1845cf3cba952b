/*
 * Writes a debug log line through Logger each time a content page item is entered or left, naming
 * the event and the item, under logTag.
 */
package tracker;

import com.kwad.sdk.api.KsContentPage;

import sdk.Logger;

/**
 * Logs a content page's page events under the given tag.
 */
public class PageTrackerBase implements KsContentPage.PageListener {
    public final String logTag;

    public PageTrackerBase(String logTag) {
        this.logTag = logTag;
    }

    @Override
    public void onPageEnter(String item) {
        Logger.log(logTag, "onPageEnter " + item);
    }

    @Override
    public void onPageLeave(String item) {
        Logger.log(logTag, "onPageLeave " + item);
    }
}
