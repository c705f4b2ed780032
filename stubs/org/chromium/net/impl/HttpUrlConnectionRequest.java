// Part of the stand-in for Cronet's Java engine (see JavaCronetProvider): one UrlRequest over
// java.net.HttpURLConnection. Network work runs on the engine's threads, callbacks on the caller's
// executor, following the UrlRequest contract: start, then redirects (followRedirect), response
// started, reads (read) until succeeded, or failed / canceled.
package org.chromium.net.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import org.chromium.net.CronetException;
import org.chromium.net.NetworkException;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataSink;
import org.chromium.net.UrlRequest;
import org.chromium.net.ExperimentalUrlRequest;

final class HttpUrlConnectionRequest extends ExperimentalUrlRequest {

    private enum State { NOT_STARTED, STARTED, REDIRECT_RECEIVED, AWAITING_READ, READING, SUCCEEDED, FAILED, CANCELED }

    private final UrlRequest.Callback callback;
    private final Executor callbackExecutor;
    private final Executor networkExecutor;
    private final String userAgent;
    private final List<Map.Entry<String, String>> headers;
    private final boolean disableCache;
    private UploadDataProvider uploadDataProvider;
    private final Executor uploadExecutor;
    private String method;

    private final Object lock = new Object();
    private State state = State.NOT_STARTED;
    private String currentUrl;
    private final List<String> urlChain = new ArrayList<>();
    private String pendingRedirectUrl;
    private HttpURLConnection connection;
    private InputStream body;
    private UrlResponseInfoImpl responseInfo;
    private long receivedBytes;

    HttpUrlConnectionRequest(String url, UrlRequest.Callback callback, Executor callbackExecutor, Executor networkExecutor,
            String userAgent, String method, List<Map.Entry<String, String>> headers, UploadDataProvider uploadDataProvider,
            Executor uploadExecutor, boolean disableCache) {
        this.currentUrl = url;
        this.callback = callback;
        this.callbackExecutor = callbackExecutor;
        this.networkExecutor = networkExecutor;
        this.userAgent = userAgent;
        this.headers = headers != null ? new ArrayList<>(headers) : new ArrayList<>();
        this.uploadDataProvider = uploadDataProvider;
        this.uploadExecutor = uploadExecutor;
        this.disableCache = disableCache;
        this.method = method != null ? method : (uploadDataProvider != null ? "POST" : "GET");
        urlChain.add(url);
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (state != State.NOT_STARTED) {
                throw new IllegalStateException("Request is already started.");
            }
            state = State.STARTED;
        }
        networkExecutor.execute(this::connect);
    }

    @Override
    public void followRedirect() {
        synchronized (lock) {
            if (state != State.REDIRECT_RECEIVED) {
                throw new IllegalStateException("No redirect to follow.");
            }
            state = State.STARTED;
            currentUrl = pendingRedirectUrl;
            urlChain.add(currentUrl);
            int status = responseInfo.getHttpStatusCode();
            // 303, and 301/302 after a POST, go on as a GET without the body.
            if (status == 303 || ((status == 301 || status == 302) && "POST".equals(method))) {
                method = "GET";
                uploadDataProvider = null;
            }
        }
        networkExecutor.execute(this::connect);
    }

    @Override
    public void read(ByteBuffer buffer) {
        // Cronet requires a direct ByteBuffer for read and throws otherwise; this stub also takes
        // heap buffers, which readInto fills through their backing array.
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("ByteBuffer is already full.");
        }
        synchronized (lock) {
            if (state != State.AWAITING_READ) {
                throw new IllegalStateException("Unexpected read attempt.");
            }
            state = State.READING;
        }
        networkExecutor.execute(() -> readInto(buffer));
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            if (isTerminal(state)) {
                return;
            }
            state = State.CANCELED;
        }
        HttpURLConnection active = connection;
        if (active != null) {
            networkExecutor.execute(active::disconnect);
        }
        callbackExecutor.execute(() -> callback.onCanceled(this, responseInfo));
    }

    @Override
    public boolean isDone() {
        synchronized (lock) {
            return isTerminal(state);
        }
    }

    @Override
    public void getStatus(UrlRequest.StatusListener listener) {
        final int status;
        synchronized (lock) {
            // Only three statuses are reported here, while Cronet also reports finer stages such
            // as CONNECTING, SENDING_REQUEST and READING_RESPONSE.
            status = isTerminal(state) ? UrlRequest.Status.INVALID
                    : (state == State.STARTED ? UrlRequest.Status.WAITING_FOR_RESPONSE : UrlRequest.Status.IDLE);
        }
        callbackExecutor.execute(() -> listener.onStatus(status));
    }

    private static boolean isTerminal(State state) {
        return state == State.SUCCEEDED || state == State.FAILED || state == State.CANCELED;
    }

    private void connect() {
        try {
            HttpURLConnection opened = (HttpURLConnection) new URL(currentUrl).openConnection();
            connection = opened;
            opened.setInstanceFollowRedirects(false);
            opened.setUseCaches(!disableCache);
            opened.setRequestMethod(method);
            boolean hasUserAgent = false;
            for (Map.Entry<String, String> header : headers) {
                opened.addRequestProperty(header.getKey(), header.getValue());
                hasUserAgent |= header.getKey().equalsIgnoreCase("User-Agent");
            }
            if (!hasUserAgent) {
                opened.setRequestProperty("User-Agent", userAgent);
            }
            if (uploadDataProvider != null) {
                upload(opened);
            }
            int status = opened.getResponseCode();
            // wasCached is always false, the negotiated protocol always http/1.1 and the proxy
            // always empty, whatever the connection used, whereas Cronet reports the actual
            // values.
            UrlResponseInfoImpl info = new UrlResponseInfoImpl(new ArrayList<>(urlChain), status,
                    opened.getResponseMessage() != null ? opened.getResponseMessage() : "", responseHeaders(opened),
                    false, "http/1.1", "", receivedBytes);
            String location = opened.getHeaderField("Location");
            if (status >= 300 && status < 400 && location != null) {
                String redirectUrl = new URL(new URL(currentUrl), location).toString();
                opened.disconnect();
                synchronized (lock) {
                    if (state != State.STARTED) {
                        return;
                    }
                    responseInfo = info;
                    pendingRedirectUrl = redirectUrl;
                    state = State.REDIRECT_RECEIVED;
                }
                callBack(() -> callback.onRedirectReceived(this, info, redirectUrl));
                return;
            }
            body = status >= 400 ? opened.getErrorStream() : opened.getInputStream();
            synchronized (lock) {
                if (state != State.STARTED) {
                    return;
                }
                responseInfo = info;
                state = State.AWAITING_READ;
            }
            callBack(() -> callback.onResponseStarted(this, info));
        } catch (IOException | RuntimeException e) {
            fail(networkException(e));
        }
    }

    /**
     * The provider's rewind is never called, unlike Cronet, which rewinds the UploadDataProvider
     * before sending the body again after a redirect.
     */
    private void upload(HttpURLConnection opened) throws IOException {
        UploadDataProvider provider = uploadDataProvider;
        long length = provider.getLength();
        opened.setDoOutput(true);
        if (length >= 0) {
            opened.setFixedLengthStreamingMode(length);
        } else {
            opened.setChunkedStreamingMode(0);
        }
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        UploadDataSink sink = new UploadDataSink() {
            @Override
            public void onReadSucceeded(boolean finalChunk) {
                results.add(finalChunk);
            }

            @Override
            public void onReadError(Exception exception) {
                results.add(exception);
            }

            @Override
            public void onRewindSucceeded() {
                results.add(Boolean.FALSE);
            }

            @Override
            public void onRewindError(Exception exception) {
                results.add(exception);
            }
        };
        long written = 0;
        try (OutputStream output = opened.getOutputStream()) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
            byte[] bytes = new byte[buffer.capacity()];
            while (length < 0 || written < length) {
                buffer.clear();
                uploadExecutor.execute(() -> {
                    try {
                        provider.read(sink, buffer);
                    } catch (Exception e) {
                        sink.onReadError(e);
                    }
                });
                Object result;
                try {
                    result = results.take();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("Upload interrupted", e);
                }
                if (result instanceof Exception) {
                    throw new IOException("Upload data provider failed", (Exception) result);
                }
                buffer.flip();
                int count = buffer.remaining();
                buffer.get(bytes, 0, count);
                output.write(bytes, 0, count);
                written += count;
                if ((Boolean) result) {
                    break;
                }
            }
        } finally {
            uploadExecutor.execute(() -> {
                try {
                    provider.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            });
        }
    }

    private void readInto(ByteBuffer buffer) {
        try {
            int count;
            if (body == null) {
                count = -1;
            } else if (buffer.hasArray()) {
                count = body.read(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
                if (count > 0) {
                    buffer.position(buffer.position() + count);
                }
            } else {
                byte[] bytes = new byte[buffer.remaining()];
                count = body.read(bytes);
                if (count > 0) {
                    buffer.put(bytes, 0, count);
                }
            }
            UrlResponseInfoImpl info = responseInfo;
            if (count < 0) {
                synchronized (lock) {
                    if (state != State.READING) {
                        return;
                    }
                    state = State.SUCCEEDED;
                }
                closeConnection();
                callbackExecutor.execute(() -> callback.onSucceeded(this, info));
                return;
            }
            // Only body bytes are counted, while Cronet's received byte count also includes
            // headers and redirect responses.
            receivedBytes += count;
            info.setReceivedByteCount(receivedBytes);
            synchronized (lock) {
                if (state != State.READING) {
                    return;
                }
                state = State.AWAITING_READ;
            }
            callBack(() -> callback.onReadCompleted(this, info, buffer));
        } catch (IOException | RuntimeException e) {
            fail(networkException(e));
        }
    }

    private interface CallbackCall {
        void run() throws Exception;
    }

    /**
     * Runs a callback on the caller's executor; one that throws fails the request.
     */
    private void callBack(CallbackCall call) {
        callbackExecutor.execute(() -> {
            try {
                call.run();
            } catch (Exception e) {
                fail(new CallbackExceptionImpl("Exception received from UrlRequest.Callback", e));
            }
        });
    }

    private void fail(CronetException exception) {
        synchronized (lock) {
            if (isTerminal(state)) {
                return;
            }
            state = State.FAILED;
        }
        closeConnection();
        UrlResponseInfoImpl info = responseInfo;
        callbackExecutor.execute(() -> callback.onFailed(this, info, exception));
    }

    private void closeConnection() {
        HttpURLConnection active = connection;
        if (active != null) {
            networkExecutor.execute(active::disconnect);
        }
    }

    private static List<Map.Entry<String, String>> responseHeaders(HttpURLConnection opened) {
        List<Map.Entry<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : opened.getHeaderFields().entrySet()) {
            if (header.getKey() == null) {
                continue;
            }
            for (String value : header.getValue()) {
                list.add(new AbstractMap.SimpleImmutableEntry<>(header.getKey(), value));
            }
        }
        return Collections.unmodifiableList(list);
    }

    private static NetworkException networkException(Exception e) {
        int code;
        if (e instanceof UnknownHostException) {
            code = NetworkException.ERROR_HOSTNAME_NOT_RESOLVED;
        } else if (e instanceof SocketTimeoutException) {
            code = NetworkException.ERROR_TIMED_OUT;
        } else if (e instanceof ConnectException) {
            code = NetworkException.ERROR_CONNECTION_REFUSED;
        } else if (e instanceof NoRouteToHostException) {
            code = NetworkException.ERROR_ADDRESS_UNREACHABLE;
        } else if (e instanceof SocketException) {
            code = NetworkException.ERROR_CONNECTION_RESET;
        } else {
            code = NetworkException.ERROR_OTHER;
        }
        // The internal error code is always 0 here, where Cronet passes on the network stack's own
        // error code.
        return new NetworkExceptionImpl("Exception in HttpURLConnection request: " + e, code, 0);
    }
}
