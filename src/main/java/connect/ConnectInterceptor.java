/*
 * An interceptor takes a chain and returns the connection's Response, or throws IOException.
 */
package connect;

import java.io.IOException;

import chain.DownloadChain;
import connection.Connection;

/**
 * A step that may check or change a download chain before its connection is executed.
 */
public interface ConnectInterceptor {
    Connection.Response intercept(DownloadChain chain) throws IOException;
}
