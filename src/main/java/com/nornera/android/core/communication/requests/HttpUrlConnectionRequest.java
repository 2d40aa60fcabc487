/*
 * Performs a request with HttpURLConnection. It builds the URL, answers from the cache when it
 * can, checks that the network is available, configures and opens the connection, sends any body,
 * and reads the status and body. A successful body is either cached in memory or, in store-data
 * mode, streamed into a cache file, in which case the response data is that file's absolute path
 * as UTF-8 bytes rather than the content. Cancellation is polled before and after the blocking
 * steps, and a canceled run returns null. Any throwable becomes a response carrying the error
 * mapped by handleError, and the finally block always disconnects through shutdown.
 */
package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.cache.CacheManager;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.HttpUrlConnectionResponse;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.OperationTimer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class HttpUrlConnectionRequest extends HttpRequest {

    private static final String TAG = Logger.makeTag(HttpUrlConnectionRequest.class.getSimpleName());

    /**
     * Set only when a network attempt starts; it stays null after a cache hit, so shutdown then
     * has nothing to disconnect.
     */
    private HttpURLConnection connection;

    public HttpUrlConnectionRequest(HttpRequestParams builder, ErrorHandlerManager errorHandlerManager) {
        super(builder, errorHandlerManager);
    }

    @Override
    public UrlResponse run() {
        HttpUrlConnectionResponse response = null;
        try {
            // These early returns skip the FINISHED assignment at the end, so a request canceled
            // mid-run keeps state CANCELED; shutdown still runs in finally.
            if (isCanceled()) return null;

            mParams.buildUrl();

            if (mParams.isCacheEnabled()) {
                // A cache hit skips the network entirely, including the availability check.
                response = readFromCache();
            }

            if (response == null) {
                String url = mParams.getUrl();
                // Runs before any connection is opened; whatever it throws is caught below and
                // mapped through handleError.
                NetworkAccessTools.validateNetworkAvailable(mParams.getContext());

                String method = mParams.getMethod();
                connection = (HttpURLConnection) new URL(url).openConnection();
                // 15000 ms, so both connecting and each blocking read give up after 15 seconds.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod(method);

                for (Map.Entry<String, String> header : mParams.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                connection.setDoInput(true);
                if (mParams.getBody() != null) {
                    connection.setDoOutput(true);
                    // getOutputStream may already open the connection; the later connect() call is
                    // then ignored by HttpURLConnection.
                    connection.getOutputStream().write(mParams.getBody());
                }

                if (Environment.isCommunicationDebug()) print();
                OperationTimer timer = new OperationTimer();

                if (isCanceled()) return null;
                connection.connect();
                if (isCanceled()) return null;

                response = readResponse(connection);

                if (isCanceled()) return null;

                response.setRequestedUrl(url);
                // A failed status still returns the response with its error attached. On success,
                // in-memory caching happens here only outside store-data mode, since store-data
                // mode already wrote the file in readBody.
                if (!response.isSuccessful()) {
                    response.setErrorReceived(handleError(url, response));
                } else if (mParams.isResponseCacheable() && !mParams.shouldStoreData()) {
                    cacheResponse(connection, response.getData());
                }

                if(Environment.isCommunicationDebug()){
                    Log.d(TAG, "Request at " + mParams.getUrl() + " finished in " + timer.getDuration() + " milliseconds.");
                    response.print();
                }

            }
        } catch (Throwable throwable) {
            // Anything thrown, including cache-read failures, becomes a response that carries only
            // the mapped error.
            NorneRaException error = handleError(mParams.getUrl(), throwable);
            response = new HttpUrlConnectionResponse(error);
        } finally {
            shutdown();
        }
        // Cancellation noticed after the work is done still marks the request FINISHED, but the
        // result is discarded.
        if (isCanceled()) {
            state = LoadState.FINISHED;
            return null;
        }
        state = LoadState.FINISHED;
        return response;
    }

    private HttpUrlConnectionResponse readResponse(HttpURLConnection connection) throws IOException {
        HttpUrlConnectionResponse response = new HttpUrlConnectionResponse((byte[]) null);

        response.setHeaders(connection.getHeaderFields());

        String contentTypeHeader = connection.getContentType();
        if (contentTypeHeader != null) {
            // Drops the media-type parameters, e.g. "text/html; charset=utf-8" becomes
            // "text/html".
            response.setContentType(contentTypeHeader.split(";")[0].trim());
        }

        try {
            response.setStatusCode(connection.getResponseCode());
            response.setStatusMessage(connection.getResponseMessage());
        } catch (IOException e) {
            // An IOException whose message mentions "No authentication challenges" is recorded as
            // status 401 instead of failing the request; any other IOException propagates.
            if (e.getMessage() != null && e.getMessage().contains("No authentication challenges")) {
                response.setStatusCode(401);
                response.setStatusMessage("Unauthorized");
            } else throw e;
        }

        // The status must be set first, because readBody chooses the stream and the storage mode
        // from isSuccessful().
        response.setData(readBody(response, connection));
        return response;
    }

    private byte[] readBody(HttpUrlConnectionResponse response, HttpURLConnection connection) throws IOException {
        InputStream stream;
        if (response.isSuccessful()) {
            stream = connection.getInputStream();
        } else {
            // For a failed status the error stream is read instead; if it is null, readStream
            // returns a null body.
            stream = connection.getErrorStream();
        }


        byte[] body;
        // Only successful responses go to a cache file; error bodies are always read into memory.
        if (response.isSuccessful() && mParams.shouldStoreData()) {
            body = storeStreamToCache(stream);
        } else {
            body = readStream(stream);
        }

        return body;
    }

    private byte[] readStream(InputStream inputStream) throws IOException {
        byte[] body = null;
        if (inputStream != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                byte[] buffer = new byte[4096];
                int read;
                // Cancellation stops the copy between 4096-byte chunks and returns the bytes read
                // so far; the stream is closed either way.
                while (!isCanceled() && (-1 != (read = inputStream.read(buffer)))) {
                    outputStream.write(buffer, 0, read);
                }
                body = outputStream.toByteArray();
            } finally {
                inputStream.close();
            }
        }
        return body;
    }

    private byte[] storeStreamToCache(InputStream inputStream) throws IOException {
        CacheManager cacheManager = mParams.getCacheConfig().getCacheManager();
        String cacheKey = mParams.getCacheConfig().getKey();
        File tempFile = cacheManager.getTempFile(cacheKey);
        FileOutputStream outputStream;
        // A stale temp file is removed first. If a new one cannot be created or there is no
        // stream, the request is canceled before throwing, so run returns null.
        if (tempFile.exists()) tempFile.delete();
        if (!tempFile.createNewFile() || inputStream == null) {
            cancel();
            throw new IOException();
        }
        outputStream = new FileOutputStream(tempFile);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while (!isCanceled() && (-1 != (read = inputStream.read(buffer)))) {
                outputStream.write(buffer, 0, read);
            }

            // The temp file is renamed to the real key only when the copy ran to the end without
            // cancellation.
            if (!isCanceled()) cacheManager.setTempFileCompleted(cacheKey);
        } finally {
            // If the rename did not happen, this deletes the partial temp file so it is never
            // served.
            if (tempFile.exists()) tempFile.delete();
            outputStream.close();
            inputStream.close();
        }
        File cacheFile = cacheManager.getFile(cacheKey);
        cacheManager.put(cacheFile);
        // Returns the cache file's path as UTF-8 bytes, matching what readFromCache returns in
        // store-data mode.
        return cacheFile.getAbsolutePath().getBytes("UTF-8");
    }

    @Override
    public void shutdown() {
        super.shutdown();
        // Releases the connection; run calls this from its finally block on every path.
        if (connection != null) {
            connection.disconnect();
        }
    }

    private HttpUrlConnectionResponse readFromCache() throws IOException {
        CacheConfig cacheConfig = mParams.getCacheConfig();
        CacheManager cacheManager = cacheConfig.getCacheManager();
        if (cacheManager.isCached(cacheConfig.getKey())) {
            byte[] body;
            if (mParams.shouldStoreData()) {
                // In store-data mode the response data is the cached file's path, not its content;
                // otherwise the bytes come from the cache and are null if the read failed.
                body = cacheManager.getFilePath(cacheConfig.getKey()).getBytes("UTF-8");
            } else {
                body = cacheManager.get(cacheConfig.getKey());
            }
            if (Environment.isCommunicationDebug()) Log.d(TAG, "Request at " + mParams.getUrl() + " finished with cached value");
            return new HttpUrlConnectionResponse(body);
        }
        // null tells run to go to the network.
        return null;
    }


    private void cacheResponse(HttpURLConnection response, final byte[] content) {
        String cacheControlValue = response.getHeaderField("Cache-Control");
        if (cacheControlValue != null) {
            // Lowercased with Locale.US so directives such as "No-Store, max-age=0" are matched
            // regardless of case; a response without Cache-Control is cached.
            cacheControlValue = cacheControlValue.toLowerCase(Locale.US);
            if (cacheControlValue.contains("no-cache")
                    || cacheControlValue.contains("no-store")) {
                return;
            }
        }
        if (Environment.isCommunicationDebug()) Log.d(TAG, "Caching response for url " + mParams.getUrl());
        mParams.getCacheConfig().getCacheManager().put(mParams.getCacheConfig().getKey(), content);
    }
}
