/*
 * Stand-in for the Kuaishou SDK's loader (not the real SDK). Like the SDK it reports onError before
 * KsAdSDK.init; otherwise each page is a plain text view saying that it is a stand-in.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class StandInLoadManager implements KsLoadManager {
    @Override
    public void loadHotspotPage(KsScene scene, KsHotSpotPageListener listener) {
        if (!KsAdSDK.initialized) {
            listener.onError(40001, "KsAdSDK not initialized");
        } else {
            listener.onKsHotspotPageLoad(new Page("hot list", scene.posId));
        }
    }

    @Override
    public void loadContentPage(KsScene scene, KsContentPageListener listener) {
        if (!KsAdSDK.initialized) {
            listener.onError(40001, "KsAdSDK not initialized");
        } else {
            listener.onContentPageLoad(new Page("content", scene.posId));
        }
    }

    static final class Page implements KsHotspotPage, KsContentPage {
        final String name;
        final long posId;
        PageListener pageListener;
        TextView view;

        Page(String name, long posId) {
            this.name = name;
            this.posId = posId;
        }

        @Override
        public void setPageListener(PageListener listener) {
            pageListener = listener;
        }

        /**
         * Drops the listener, so playback is never reported; the real SDK's pages report video
         * start and completion.
         */
        @Override
        public void setVideoListener(VideoListener listener) {
        }

        @Override
        public View getHotspotEntryView(Context context) {
            return getContentView(context);
        }

        @Override
        public View getContentView(Context context) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            refresh();
            if (pageListener != null) {
                pageListener.onPageEnter(name);
            }
            return view;
        }

        @Override
        public void refresh() {
            if (view != null) {
                view.setText("Content SDK stand-in: " + name + " page " + posId);
            }
        }
    }
}
