package config;

/**
 * Process-wide configuration holder, created with the first consent-gated start.
 */
public final class ConfigHolder {
    public static final ConfigHolder INSTANCE = new ConfigHolder();

    private ConfigHolder() {
    }
}
