// Part of the stand-in for Cronet's Java engine (see JavaCronetProvider): the engine. Requests run
// over java.net.HttpURLConnection on the engine's own threads; bidirectional streams are not offered.
package org.chromium.net.impl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.chromium.net.ApiVersion;
import org.chromium.net.BidirectionalStream;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.RequestFinishedInfo;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UrlRequest;

/**
 * Unlike CronetEngine's documented shutdown, nothing here tracks requests in flight: shutdown only
 * stops the daemon thread pool from taking new tasks, without checking for active requests, and
 * later createRequest calls throw.
 */
final class HttpUrlConnectionEngine extends CronetEngineBase {
    private final String userAgent;
    private final ExecutorService networkExecutor;

    HttpUrlConnectionEngine(String userAgent) {
        this.userAgent = userAgent;
        AtomicInteger count = new AtomicInteger();
        this.networkExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "JavaCronet-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    protected ExperimentalUrlRequest createRequest(String url, UrlRequest.Callback callback, java.util.concurrent.Executor executor,
            int priority, Collection<Object> requestAnnotations, boolean disableCache, boolean disableConnectionMigration,
            boolean allowDirectExecutor, boolean trafficStatsTagSet, int trafficStatsTag, boolean trafficStatsUidSet,
            int trafficStatsUid, RequestFinishedInfo.Listener requestFinishedListener, int idempotency, long networkHandle,
            String method, ArrayList<Map.Entry<String, String>> requestHeaders, UploadDataProvider uploadDataProvider,
            java.util.concurrent.Executor uploadDataProviderExecutor, byte[] dictionarySha256Hash, ByteBuffer dictionary,
            String dictionaryId) {
        if (networkExecutor.isShutdown()) {
            throw new IllegalStateException("Engine is shut down.");
        }
        // Priority, annotations, traffic-stats tags, allowDirectExecutor and the
        // RequestFinishedInfo listener are dropped, so no finished-request reports are sent and an
        // inline callback executor is not rejected as Cronet does.
        return new HttpUrlConnectionRequest(url, callback, executor, networkExecutor, userAgent, method, requestHeaders,
                uploadDataProvider, uploadDataProviderExecutor, disableCache);
    }

    @Override
    protected ExperimentalBidirectionalStream createBidirectionalStream(String url, BidirectionalStream.Callback callback,
            java.util.concurrent.Executor executor, String httpMethod, List<Map.Entry<String, String>> requestHeaders, int priority,
            boolean delayRequestHeadersUntilFirstFlush, Collection<Object> requestAnnotations, boolean trafficStatsTagSet,
            int trafficStatsTag, boolean trafficStatsUidSet, int trafficStatsUid, long networkHandle) {
        throw new UnsupportedOperationException("Bidirectional streams are not supported by the Java engine.");
    }

    @Override
    public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url,
            BidirectionalStream.Callback callback, java.util.concurrent.Executor executor) {
        throw new UnsupportedOperationException("Bidirectional streams are not supported by the Java engine.");
    }

    @Override
    public String getVersionString() {
        return "CronetHttpURLConnection/" + ApiVersion.getCronetVersion();
    }

    @Override
    public void shutdown() {
        networkExecutor.shutdown();
    }

    @Override
    public void startNetLogToFile(String fileName, boolean logAll) {
    }

    @Override
    public void stopNetLog() {
    }

    @Override
    public byte[] getGlobalMetricsDeltas() {
        return new byte[0];
    }

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        if (connection instanceof HttpURLConnection) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    @Override
    public URLStreamHandlerFactory createURLStreamHandlerFactory() {
        // The platform's own handlers serve every protocol.
        return protocol -> null;
    }
}
