/*
 * Has the global Downloader's strategy check the chain's task and then run its general check,
 * before executing the chain's connection and returning its response unchanged.
 */
package interceptor;

import chain.DownloadChain;

import connect.ConnectInterceptor;

import connection.Connection;

import java.io.IOException;

import core.Downloader;

public class DownloadInterceptor implements ConnectInterceptor {
    @Override
    public Connection.Response intercept(DownloadChain chain) throws IOException {
        Downloader.get().strategy.checkTask(chain.task);
        Downloader.get().strategy.check();
        return chain.getConnection().execute();
    }
}
