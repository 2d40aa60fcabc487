/*
 * Base for one HTTP request. It holds the request params, a LoadState that starts INACTIVE, and an
 * optional ErrorHandlerManager. Subclasses implement run(), set state as they go, and poll
 * isCanceled(), because cancel() only flips the state and interrupts nothing. handleError turns
 * either a non-successful UrlResponse or a thrown Throwable into a NorneRaException, which
 * subclasses attach to the response they return.
 */
package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.communication.exception.NetworkException;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequest {

    private static final String TAG = Logger.makeTag(HttpRequest.class.getSimpleName());

    final protected com.nornera.android.core.communication.requests.params.HttpRequestParams mParams;

    /**
     * Package-private so a subclass in this package can mark the request FINISHED at the end of
     * run().
     */
    LoadState state;
    private final ErrorHandlerManager errorHandlerManager;

    HttpRequest(com.nornera.android.core.communication.requests.params.HttpRequestParams params, ErrorHandlerManager errorHandlerManager) {
        this.mParams = params;
        this.state = LoadState.INACTIVE;
        this.errorHandlerManager = errorHandlerManager;
    }

    public abstract UrlResponse run();

    /**
     * Does nothing unless the cache config is enabled; it removes only the entry under the
     * config's key.
     */
    public void removeCached() {
        if (mParams.getCacheConfig().isEnabled()) {
            mParams.getCacheConfig().getCacheManager().clear(mParams.getCacheConfig().getKey());
        }
    }

    public void cancel() {
        state = LoadState.CANCELED;
    }

    public boolean isFinished() {
        return state == LoadState.FINISHED;
    }

    public boolean isRunning() {
        return state == LoadState.RUNNING;
    }

    public boolean isCanceled() {
        return state == LoadState.CANCELED;
    }

    /**
     * Empty hook; subclasses override it to release connections and should call super.
     */
    public void shutdown() {
    }

    public HttpRequestParams getParams() {
        return mParams;
    }

    public LoadState getState() {
        return state;
    }

    protected NorneRaException handleError(String url, Throwable throwable) {
        return createError(url, null, throwable);
    }

    protected NorneRaException handleError(String url, UrlResponse urlResponse) {
        return createError(url, urlResponse, null);
    }

    /**
     * The response is checked before the throwable; at most one of them is non-null here.
     */
    private NorneRaException createError(String url, UrlResponse urlResponse, Throwable throwable) {
        NorneRaException exception;
        if (urlResponse != null) {
            if (urlResponse.isUnauthorized()) {
                exception = new UnauthorizedException("Unauthorized: " + urlResponse.getStatusCode());
            } else {
                // The manager is consulted only for a JSON body; a null result falls through to
                // the generic status exception below.
                if (errorHandlerManager != null) {
                    try {
                        JSONObject json = parseJsonBody(urlResponse);

                        if (json != null) {
                            exception = errorHandlerManager.responseHandler(json);
                            if (exception != null) {
                                return exception;
                            }
                        }
                    } catch (JSONException | IOException e) {
                        // A body that claims JSON but fails to decode or parse is reported as a
                        // NetworkException wrapping the parse error, not as a status error.
                        return new NetworkException(e, url);
                    }
                }
                exception = new NetworkException(urlResponse.getStatusMessage(), urlResponse.getStatusCode(), url);
            }
        } else if (throwable != null) {
            // Both socket and connect timeouts become TimeoutException, which keeps the url and
            // the original cause.
            if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {
                exception = new TimeoutException(NorneRaException.getFormattedMessage(throwable), url, throwable);
            } else if (throwable instanceof NetworkUnavailableException) {
                // A NetworkUnavailableException is passed through unchanged rather than wrapped.
                exception = (NorneRaException) throwable;
            } else if (throwable instanceof IOException) {
                exception = new NetworkException(NorneRaException.getFormattedMessage(throwable) + " at url " + url, throwable);
            } else {
                // Any non-IO throwable, including runtime errors from request code, ends up here.
                exception = new NorneRaUnhandledException(NorneRaException.getFormattedMessage(throwable), throwable);
            }
        } else {
            exception = new NetworkException("An unexpected flow occurred. No HttpResponse nor error was received");
        }
        return exception;
    }

    /**
     * Returns null for missing or empty data, or when the content type does not contain
     * "application/json". Because the check uses contains, "application/json; charset=utf-8"
     * matches. The body is always decoded as UTF-8, and anything other than a JSON object throws
     * JSONException.
     */
    private JSONObject parseJsonBody(UrlResponse urlResponse) throws IOException, JSONException {
        JSONObject json = null;
        if (urlResponse.getData() != null && urlResponse.getData().length != 0) {
            String contentType = urlResponse.getContentType();
            if (contentType != null && contentType.contains("application/json")) {
                String body = new String(urlResponse.getData(), "UTF-8");
                json = new JSONObject(body);
            }
        }
        return json;
    }

    /**
     * Debug dump of method, URL, headers and body size; the body text is added only when the
     * params report it readable.
     */
    protected void print() throws UnsupportedEncodingException {
        Log.d(TAG, "Request " + mParams.getMethod() + " at " + mParams.getUrl());
        Log.d(TAG, "Request Headers: " + mParams.getHeaders());
        if (mParams.getBody() != null) {
            Log.d(TAG, "Request Body: Size: " + mParams.getBody().length + (mParams.isBodyReadable() ? "bytes, Content:  " + mParams.getBodyAsString() : ""));
        }
    }

}
