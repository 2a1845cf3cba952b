/* Stand-in for the Kuaishou SDK's content page (not the real SDK). */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsContentPage {
    void setPageListener(PageListener listener);

    void setVideoListener(VideoListener listener);

    View getContentView(Context context);

    interface PageListener {
        void onPageEnter(String item);

        void onPageLeave(String item);
    }

    interface VideoListener {
        void onVideoPlayStart(String item);

        void onVideoPlayCompleted(String item);
    }
}
