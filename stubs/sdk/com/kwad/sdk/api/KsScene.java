/* Stand-in for the Kuaishou SDK's placement description (not the real SDK). */
package com.kwad.sdk.api;

public final class KsScene {
    public final long posId;

    KsScene(long posId) {
        this.posId = posId;
    }

    public static final class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
