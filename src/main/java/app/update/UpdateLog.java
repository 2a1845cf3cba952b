package app.update;

import android.util.Log;

public final class UpdateLog {

    public static String TAG = "updateSelfsdk";

    public static void printLog(int priority, String tag, String msg, Throwable throwable) {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append('[');
        if (tag.length() > 0) {
            logBuilder.append(tag);
            logBuilder.append(':');
        }
        // Frame 2 is the code that called the public log method
        logBuilder.append(stackTraceElements[2].getFileName());
        logBuilder.append(':');
        logBuilder.append(stackTraceElements[2].getLineNumber());
        logBuilder.append(':');
        logBuilder.append(stackTraceElements[2].getMethodName());
        logBuilder.append("()");
        logBuilder.append(']');
        logBuilder.append(" ooo ");
        logBuilder.append(msg);
        if (throwable != null) {
            logBuilder.append('\n');
            logBuilder.append(Log.getStackTraceString(throwable));
        }
        String fullMessage = logBuilder.toString();
        if (priority >= Log.VERBOSE) Log.println(priority, "up/" + TAG, fullMessage);
    }

    public static void logInfo(String... args) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            printLog(Log.DEBUG,
                    args.length > 0 ? args[0] : "",
                    args.length > 1 ? args[1] : "",
                    null);
        }
    }

    public static void logError(String... args) {
        printLog(Log.ERROR,
                args.length > 0 ? args[0] : "",
                args.length > 1 ? args[1] : "",
                null);
    }

    public static void logWarning(String... args) {
        printLog(Log.WARN,
                args.length > 0 ? args[0] : "",
                args.length > 1 ? args[1] : "",
                null);
    }

    public static void logVerbose(String... args) {
        printLog(Log.VERBOSE,
                args.length > 0 ? args[0] : "",
                args.length > 1 ? args[1] : "",
                null);
    }
}
