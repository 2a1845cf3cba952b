/* Stand-in for the Kuaishou SDK's privacy controller base class (not the real SDK). */
package com.kwad.sdk.api;

public abstract class KsCustomController {
}
