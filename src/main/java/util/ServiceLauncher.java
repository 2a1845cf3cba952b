/*
 * Starts UpdateSelfService with the given intent. When the start throws IllegalStateException, the
 * intent is handed straight to a running service instance instead. sToast is shared static state
 * for the update toast.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tallalix.updateself.app.UpdateSelfService;

import java.lang.ref.WeakReference;

/**
 * Starts the self-update service with an intent's "startFlag". sToast is the one reused update
 * toast.
 */
public final class ServiceLauncher {
    public static WeakReference<Toast> sToast;

    /**
     * When the system refuses a service start from the background, the flag is handled in this
     * process directly.
     */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            UpdateSelfService service = UpdateSelfService.getInstance(context);
            // If no service instance is available either, the intent is dropped without notice.
            if (service != null) {
                service.handleStartIntent(intent);
            }
        }
    }
}
