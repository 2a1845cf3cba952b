/* Stand-in for the Kuaishou SDK's init callback (not the real SDK). */
package com.kwad.sdk.api;

public interface KsInitCallback {
    void onSuccess();
}
