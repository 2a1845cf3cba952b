/*
 * A single static counter, raised and lowered by ForegroundCountRule.
 */
package ui;

/**
 * Number of started activities, kept by ForegroundCountRule; above 0 means the app is in front.
 */
public final class ForegroundTracker {
    public static int activityCount;
}
