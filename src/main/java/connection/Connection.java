/*
 * Wraps an okdownload DownloadConnection. execute runs it and returns an empty Response, so
 * success shows only as the absence of an IOException.
 */
package connection;

import com.liulishuo.okdownload.core.connection.DownloadConnection;

import java.io.IOException;

/**
 * An okdownload connection; execute sends the request.
 */
public class Connection {
    private final DownloadConnection connection;

    public Connection(DownloadConnection connection) {
        this.connection = connection;
    }

    public Response execute() throws IOException {
        connection.execute();
        return new Response();
    }

    public static final class Response {
    }
}
