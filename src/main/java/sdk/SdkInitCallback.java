/*
 * Logs a line through Logger when the SDK reports a successful init.
 */
package sdk;

import com.kwad.sdk.api.KsInitCallback;

public final class SdkInitCallback implements KsInitCallback {
    @Override
    public void onSuccess() {
        Logger.log("KsAdSDK", "init success");
    }
}
