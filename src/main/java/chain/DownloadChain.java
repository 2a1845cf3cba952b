/*
 * Pairs a download task with the Connection that an interceptor executes for it. Both are fixed at
 * construction, so an interceptor can read them but cannot replace them.
 */
package chain;

import com.liulishuo.okdownload.DownloadTask;

import connection.Connection;

/**
 * One download step: the task and the connection it will use.
 */
public class DownloadChain {
    public final DownloadTask task;
    private final Connection connection;

    public DownloadChain(DownloadTask task, Connection connection) {
        this.task = task;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
