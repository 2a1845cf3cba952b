/*
 * Adapts okdownload's DownloadListener to a smaller set of app callbacks. Default methods map each
 * okdownload event to its counterpart here. The trial connection's end goes to onHeaders, and a
 * start from scratch or from a breakpoint goes to onTaskStart or onTaskResume, with the breakpoint
 * wrapped in TaskInfo. Per-block connect, fetch and progress events go to the block callbacks, and
 * every task end goes to onError. Implementers write only the abstract methods, while taskStart,
 * connectTrialStart and connectStart are ignored.
 */
package core;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

import data.TaskInfo;

/**
 * The download callbacks the app listens to. As an okdownload listener it hands each okdownload
 * callback on to the matching one here.
 */
public interface TaskListener extends DownloadListener {
    void onTaskStart(DownloadTask task, TaskInfo info, ResumeFailedCause cause);

    void onHeaders(DownloadTask task, Map<String, List<String>> responseHeaders);

    void onTaskResume(DownloadTask task, TaskInfo info);

    void onConnected(DownloadTask task, int blockIndex, Map<String, List<String>> responseHeaders);

    void onBlockStart(DownloadTask task, int blockIndex, long contentLength);

    void onBlockEnd(DownloadTask task, int blockIndex, long blockEndOffset);

    void onProgress(DownloadTask task, int blockIndex, long increaseBytes);

    /**
     * This receives every end cause, COMPLETED included, and realCause is null when no exception
     * ended the task.
     */
    void onError(DownloadTask task, EndCause cause, Exception realCause);

    /**
     * Left empty because the start is reported later, once okdownload knows whether the task
     * resumes.
     */
    @Override
    default void taskStart(DownloadTask task) {
    }

    @Override
    default void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaders) {
    }

    @Override
    default void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaders) {
        onHeaders(task, responseHeaders);
    }

    @Override
    default void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {
        // A fresh TaskInfo wraps the breakpoint on each call, and cause tells why resuming was not
        // possible.
        onTaskStart(task, new TaskInfo(info), cause);
    }

    @Override
    default void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
        onTaskResume(task, new TaskInfo(info));
    }

    @Override
    default void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaders) {
    }

    @Override
    default void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaders) {
        onConnected(task, blockIndex, responseHeaders);
    }

    @Override
    default void fetchStart(DownloadTask task, int blockIndex, long contentLength) {
        onBlockStart(task, blockIndex, contentLength);
    }

    @Override
    default void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
        // increaseBytes is the bytes since the block's last progress call, not a total: three
        // calls of 4096 mean 12288 bytes.
        onProgress(task, blockIndex, increaseBytes);
    }

    @Override
    default void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {
        // okdownload's contentLength arrives here as onBlockEnd's blockEndOffset.
        onBlockEnd(task, blockIndex, contentLength);
    }

    @Override
    default void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
        onError(task, cause, realCause);
    }
}
