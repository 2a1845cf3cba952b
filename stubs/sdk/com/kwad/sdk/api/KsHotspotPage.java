/* Stand-in for the Kuaishou SDK's hot-list page (not the real SDK). */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsHotspotPage {
    void setPageListener(KsContentPage.PageListener listener);

    void setVideoListener(KsContentPage.VideoListener listener);

    View getHotspotEntryView(Context context);

    void refresh();
}
