/*
 * getChannel returns its argument unchanged, so a null default gives a null channel.
 */
package config;

/**
 * The distribution channel reported to analytics. This build carries no channel mark, so the
 * caller's default is the channel.
 */
public final class ChannelUtils {
    public static String getChannel(String defaultChannel) {
        return defaultChannel;
    }
}
