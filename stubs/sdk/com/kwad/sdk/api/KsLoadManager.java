/* Stand-in for the Kuaishou SDK's page loader (not the real SDK). */
package com.kwad.sdk.api;

public interface KsLoadManager {
    void loadHotspotPage(KsScene scene, KsHotSpotPageListener listener);

    void loadContentPage(KsScene scene, KsContentPageListener listener);

    interface KsHotSpotPageListener {
        void onError(int code, String msg);

        void onKsHotspotPageLoad(KsHotspotPage page);
    }

    interface KsContentPageListener {
        void onError(int code, String msg);

        void onContentPageLoad(KsContentPage page);
    }
}
