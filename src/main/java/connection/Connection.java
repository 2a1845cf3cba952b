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
        return new Response(connection.execute());
    }

    public static final class Response {
        public final DownloadConnection.Connected connected;

        Response(DownloadConnection.Connected connected) {
            this.connected = connected;
        }
    }
}
