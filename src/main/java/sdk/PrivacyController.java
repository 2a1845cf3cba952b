/*
 * One shared controller instance plus a static initialized flag; the class adds no overrides to
 * its base.
 */
package sdk;

import com.kwad.sdk.api.KsCustomController;

/**
 * The content SDK's privacy controller; initialized is set once the user has agreed.
 */
public final class PrivacyController extends KsCustomController {
    public static final PrivacyController INSTANCE = new PrivacyController();
    public static boolean initialized;
}
