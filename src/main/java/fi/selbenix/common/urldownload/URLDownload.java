/*
 * Holds the settings of one HTTP request and, once it has run, the status, headers and body of the
 * response. perform loops over performOnce. Each attempt opens a connection on the given Cronet
 * engine, applies the method, timeouts, headers, token and content type, writes any upload, then
 * stores the result fields; a failed attempt returns its exception and leaves those fields as they
 * were. cancel may run on another thread: it sets the volatile flag and disconnects the connection
 * published in activeConnection, so the blocked call throws and performOnce reports an
 * InterruptedIOException.
 */
package fi.selbenix.common.urldownload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.chromium.net.CronetEngine;

/**
 * One HTTP request, made by a download queue through its Cronet engine. The response body goes to
 * memory, or for a 2xx response of a file download to the destination file. The listener hears
 * success when a response arrived, whatever its status, and failure when none did.
 */
public class URLDownload {

    /**
     * name() is sent as the HTTP method string; every method but GET also sends bytesToUpload when
     * it is set.
     */
    public enum RequestMethod {
        GET, POST, DELETE
    }

    /**
     * The queue calls onCompletion on the main thread: success true with a null exception when
     * perform returned null, else false with the failure.
     */
    public abstract static class Listener {
        public abstract void onCompletion(@NonNull URLDownload download, boolean success, @Nullable Exception e);
    }

    private final URL url;
    @Nullable private final File destination;

    private RequestMethod requestMethod = RequestMethod.GET;
    /**
     * LinkedHashMap keeps the headers in the order they were set; both setRequestHeader and
     * performOnce lock on this object around it.
     */
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();
    @Nullable private String contentType;
    @Nullable private byte[] bytesToUpload;
    /**
     * A callTimeout of 0 means no timer is started; connectTimeout and readTimeout are handed to
     * the connection in milliseconds as they are.
     */
    private int callTimeout = 0;
    private int connectTimeout = 15000;
    private int readTimeout = 30000;
    /**
     * perform counts attempts from 0 to this value inclusive, so 0 gives one attempt and 2 gives
     * up to three.
     */
    private int maxRetryCount = 0;
    /**
     * Sent as "Authorization: Bearer <token>" after the custom headers, so it replaces an
     * Authorization header set through setRequestHeader.
     */
    @Nullable private String bearerToken;
    @Nullable private Listener listener;

    /**
     * Volatile because cancel runs on another thread than perform; activeConnection is set only
     * while an attempt runs.
     */
    private volatile boolean cancelled = false;
    @Nullable private volatile HttpURLConnection activeConnection;
    /**
     * Result fields, written together at the end of a successful attempt; responseData stays null
     * when the body went to the destination file.
     */
    private int httpStatusCode = 0;
    @Nullable private Map<String, List<String>> responseHeaders;
    @Nullable private byte[] responseData;

    public URLDownload(@NonNull URL url, @Nullable File destination) {
        this.url = url;
        this.destination = destination;
    }

    @NonNull
    public URL getUrl() {
        return url;
    }

    @Nullable
    public File getDestination() {
        return destination;
    }

    @NonNull
    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(@NonNull RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * A null value removes the header.
     */
    public synchronized void setRequestHeader(@NonNull String name, @Nullable String value) {
        // Names are map keys as given, so "accept" and "Accept" are kept as two entries.
        if (value == null) {
            requestHeaders.remove(name);
        } else {
            requestHeaders.put(name, value);
        }
    }

    @Nullable
    public String getContentType() {
        return contentType;
    }

    public void setContentType(@Nullable String contentType) {
        this.contentType = contentType;
    }

    @Nullable
    public byte[] getBytesToUpload() {
        return bytesToUpload;
    }

    public void setBytesToUpload(@Nullable byte[] bytesToUpload) {
        this.bytesToUpload = bytesToUpload;
    }

    /**
     * Milliseconds the whole request may take; 0 for no limit.
     */
    public int getCallTimeout() {
        return callTimeout;
    }

    public void setCallTimeout(int callTimeout) {
        this.callTimeout = callTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * How many times a request that got no response is tried again.
     */
    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    @Nullable
    public String getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(@Nullable String bearerToken) {
        this.bearerToken = bearerToken;
    }

    @Nullable
    public Listener getListener() {
        return listener;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stops the request; the listener hears a failure unless it has already heard the end.
     */
    public void cancel() {
        // The flag is set before disconnecting, so the IOException this causes in performOnce is
        // reported as a cancellation; the local copy keeps the null check valid if
        // activeConnection is cleared meanwhile.
        cancelled = true;
        HttpURLConnection connection = activeConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The status of the last response, 0 before one arrived.
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    @Nullable
    public String getResponseHeader(@NonNull String name) {
        // The map is copied to a local so the check and the loop use the same one. The search
        // ignores case, skips the null key that HttpURLConnection uses for the status line, and
        // returns only a header's first value.
        Map<String, List<String>> headers = responseHeaders;
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    @Nullable
    public String getEtag() {
        return getResponseHeader("ETag");
    }

    /**
     * The response body: from memory, or from the destination file where it was written.
     */
    @Nullable
    public byte[] getResponseData() {
        // A body held in memory comes first; otherwise a 2xx file download is read back from disk
        // on every call, and a read error gives null. E.g. a 404 for a file download kept its
        // error body in responseData, not in the file.
        if (responseData != null) {
            return responseData;
        }
        if (destination != null && httpStatusCode / 100 == 2 && destination.isFile()) {
            try (InputStream input = new FileInputStream(destination)) {
                return readAll(input);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    public String getResponseAsUTF8String() {
        byte[] data = getResponseData();
        // Decodes as UTF-8 whatever charset the response declared.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Makes the request on the calling thread, trying again up to the retry count while no
     * response arrives. Returns null on a response, else what went wrong.
     */
    @Nullable
    Exception perform(@NonNull CronetEngine engine) {
        Exception failure = null;
        // E.g. maxRetryCount 1 runs attempts 0 and 1; a cancel seen before an attempt ends the
        // loop at once, and otherwise the last attempt's failure is returned.
        for (int attempt = 0; attempt <= maxRetryCount; attempt++) {
            if (cancelled) {
                return new InterruptedIOException("Download canceled: " + url);
            }
            failure = performOnce(engine);
            if (failure == null) {
                return null;
            }
        }
        return failure;
    }

    @Nullable
    private Exception performOnce(@NonNull CronetEngine engine) {
        // timedOut is a one-element array so the timer task can set it from its own thread; the
        // catch reads it to tell a call timeout from other failures.
        Timer timer = null;
        final boolean[] timedOut = {false};
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) engine.openConnection(url);
            // Published before any setup so that cancel can disconnect even while the request is
            // being prepared.
            activeConnection = connection;
            if (callTimeout > 0) {
                final HttpURLConnection timed = connection;
                // Daemon timer: after callTimeout ms it disconnects, which makes any blocked call
                // below throw, and the catch then returns a SocketTimeoutException.
                timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timedOut[0] = true;
                        timed.disconnect();
                    }
                }, callTimeout);
            }
            connection.setRequestMethod(requestMethod.name());
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setInstanceFollowRedirects(true);
            // Holding the lock stops setRequestHeader on another thread from changing the map
            // while it is copied onto the connection.
            synchronized (this) {
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Token and content type are set after the custom headers, so they replace custom
            // headers of the same name.
            if (bearerToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            byte[] upload = bytesToUpload;
            // Fixed-length mode declares upload.length as the body size and streams the bytes
            // without buffering them.
            if (upload != null && requestMethod != RequestMethod.GET) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(upload.length);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(upload);
                }
            }

            // getResponseCode sends the request and waits for the status; from 400 up the body
            // comes from the error stream, which can be null.
            int status = connection.getResponseCode();
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = null;
            // Only 2xx bodies go to the file, so e.g. a 500 error page is kept in memory and the
            // destination is not overwritten.
            if (destination != null && status / 100 == 2) {
                writeToDestination(body);
            } else if (body != null) {
                try (InputStream input = body) {
                    data = readAll(input);
                }
            }
            // The results are stored only after the whole body is read, so a failure while reading
            // leaves the previous values.
            responseHeaders = connection.getHeaderFields();
            responseData = data;
            httpStatusCode = status;
            return null;
        } catch (IOException | RuntimeException e) {
            // The timeout is checked before cancellation, so a fired timer is reported as a
            // timeout even if cancel was also called.
            if (timedOut[0]) {
                return new SocketTimeoutException("Call timed out after " + callTimeout + " ms: " + url);
            }
            if (cancelled) {
                return new InterruptedIOException("Download canceled: " + url);
            }
            return e;
        } finally {
            // Runs on every path: stops the timer, clears activeConnection so a later cancel has
            // nothing to disconnect, and releases the connection.
            if (timer != null) {
                timer.cancel();
            }
            activeConnection = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void writeToDestination(@Nullable InputStream body) throws IOException {
        // Missing parent folders are made first; the file is opened, and so truncated, even when
        // body is null, which leaves it empty.
        File parent = destination.getAbsoluteFile().getParentFile();
        if (parent != null && !URLDownloadExtensionsKt.ensureDirExists(parent)) {
            throw new IOException("Could not create directory " + parent);
        }
        try (OutputStream output = new FileOutputStream(destination)) {
            if (body != null) {
                try (InputStream input = body) {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    @NonNull
    private static byte[] readAll(@NonNull InputStream input) throws IOException {
        // Copies in 16 KiB chunks until read returns -1, holding the whole body in memory.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }
}
