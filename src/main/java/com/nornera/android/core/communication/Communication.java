package com.nornera.android.core.communication;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.builders.BaseAuthenticationRequestBuilder;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.HttpClientFactory;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Static entry points that run HttpRequestBuilder requests on the calling thread or on ThreadPool.
 * They authenticate and retry when required.
 */
public final class Communication
{
    private Communication()
    {
    }

    public static <T> T executeSync(final HttpRequestBuilder<T> builder) throws NorneRaException
    {
        // A timeout of 0 runs the request on the calling thread with no time limit.
        return executeSyncWithTimeout(builder, 0);
    }

    static <T> T executeSyncWithTimeout(final HttpRequestBuilder<T> builder, final long timeoutMillis) throws NorneRaException
    {
        /* Build the request handle */
        final RequestHandle<T> handle = new RequestHandle<>(builder);
        /* Build the callable to execute */
        Callable<T> taskCallable = new Callable<T>()
        {
            @Override
            public T call() throws Exception
            {
                return executeRequest(handle);
            }
        };
        /* Encapsulate the result on an object */
        T resultObject;
        try
        {
            // With 0 the request blocks the caller directly. Otherwise the caller waits on a pool
            // task, and when the time runs out the wait ends but the task is not cancelled here.
            if (timeoutMillis == 0)
            {
                /* Direct call to the method */
                resultObject = taskCallable.call();
            }
            else
            {
                /* Obtain the future to execute in the ThreadPool */
                Future<T> resultFuture = ThreadPool.submit(taskCallable);
                /* Wait for the result or throws exception on timeout */
                resultObject = resultFuture.get(timeoutMillis, TimeUnit.MILLISECONDS);
            }
            /* Close the request */
            handle.close();
            // Every failure, including a timeout, reaches the catch below. The handle is closed on
            // both paths.
            return resultObject;
        }
        catch (Throwable exception)
        {
            /* Close the request on exception */
            handle.close();
            /* Convert exception to handled exception and throw it */
            throw toNorneRaException(exception);
        }
    }

    public static <T> RequestHandle<T> executeAsync(final HttpRequestBuilder<T> builder, RequestListener<T> callback)
    {
        return executeAsyncInternal(builder, callback, 0, false);
    }

    public static <T> RequestHandle<T> executeAsync(final HttpRequestBuilder<T> builder, RequestListener<T> callback, long timeout, TimeUnit unit)
    {
        // Converted to milliseconds, so 2 SECONDS becomes 2000.
        long timeoutMillis = unit != TimeUnit.MILLISECONDS ? unit.toMillis(timeout) : timeout;
        return executeAsync(builder, callback, timeoutMillis);
    }

    /**
     * 0 means no timeout. A negative value produces no callback at all: the task calls back only
     * when the timeout is 0, and the waiter only starts when it is positive.
     */
    public static <T> RequestHandle<T> executeAsync(final HttpRequestBuilder<T> builder, RequestListener<T> callback, long timeoutMillis)
    {
        return executeAsyncInternal(builder, callback, timeoutMillis, false);
    }

    /**
     * Executes an async request with the thread limit enabled.
     *
     * @param builder  The request to execute.
     * @param callback The callback method, methods called if execution reaches an end.
     * @return The handle of the request; callbacks are only invoked while the handle is valid.
     */
    public static <T> RequestHandle executeWithThreadLimit(final HttpRequestBuilder<T> builder, final RequestListener<T> callback)
    {
        return executeAsyncInternal(builder, callback, 0, true);
    }

    /**
     * Exactly one path notifies the callback. With a timeout of 0 the task reports itself, and
     * with a positive timeout a separate waiter reports. Both require a valid handle and a
     * non-null callback.
     */
    private static <T> RequestHandle<T> executeAsyncInternal(final HttpRequestBuilder<T> builder, final RequestListener<T> callback, final long timeoutMillis, boolean onlyOneWithEnqueue)
    {
        /* Instantiate a new handle */
        final RequestHandle<T> handle = new RequestHandle<>(builder);
        try
        {
            /* Save the future to allow the cancel invocation and use inside the runnable */
            final Future<T> future = ThreadPool.submit(new Callable<T>()
            {
                @Override
                public T call() throws Exception
                {
                    /* Exception object to save the occurred exception */
                    NorneRaException exception = null;
                    /* Object to return the save the completed execution data */
                    T returnValue = null;
                    try
                    {
                        /* Execute the request */
                        returnValue = executeRequest(handle);

                    }
                    catch (NorneRaException e)
                    {
                        // executeRequest throws only NorneRaException, so this conversion
                        // returns the same instance.
                        exception = toNorneRaException(e);
                    }
                    /* Perform callback if applicable */
                    if (timeoutMillis == 0 && handle.isValid() && callback != null)
                    {
                        if (exception == null)
                        {
                            /* Invoke the responseReceived callback */
                            callback.onRequestFinished(returnValue);
                        }
                        else
                        {
                            /* Request has failed in the ThreadPool call method */
                            callback.onRequestFailed(exception);
                        }
                    }
                    // Rethrown so the future fails too. The waiter then receives an
                    // ExecutionException, and toNorneRaException unwraps it.
                    if (exception != null)
                    {
                        throw exception;
                    }
                    return returnValue;
                }
            }, onlyOneWithEnqueue);
            /* Save the future on the handle to be able to cancel the request */
            handle.setFuture(future);
            /* Check if timeout is enabled */
            if (timeoutMillis > 0)
            {
                /* Wait for the result on another thread so observers can be notified on timeout */
                ThreadPool.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            /* Wait for the future to complete or reach the timeout */
                            T resultObject = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                            /* Check if handle is valid */
                            if (handle.isValid() && callback != null)
                            {
                                /* Notify observers */
                                callback.onRequestFinished(resultObject);
                            }
                        }
                        catch (Throwable exception)
                        {
                            /* Check if handle is valid */
                            if (handle.isValid() && callback != null)
                            {
                                /* Notify observers about the exception */
                                NorneRaException cause = toNorneRaException(exception);
                                // A timeout reaches the callback as the communication
                                // TimeoutException. The request task keeps running.
                                callback.onRequestFailed(cause);
                            }
                        }
                    }
                });
            }
        }
        catch (Throwable e)
        {
            /* Check if handle is valid */
            if (handle.isValid() && callback != null)
            {
                /* Notify observers that a error has occurred on the call to ThreadPool submit */
                callback.onRequestFailed(toNorneRaException(e));
            }
        }
        // The handle is returned even when submission failed. In that case the failure has already
        // been reported through the callback on the calling thread.
        return handle;
    }

    /**
     * Recursive: after authenticating, the whole request runs again, including rebuilding params
     * and measuring time anew.
     */
    private static <T> T executeRequest(final RequestHandle<T> requestHandle) throws NorneRaException
    {
        /* Provide a safety net for any exception converting it to a NorneRaUnhandledException */
        try
        {
            /* Mark the request start time to calculate elapsed time */
            long requestStartTime = SystemClock.elapsedRealtime();
            /* Mark the handle as running on this thread */
            requestHandle.markRunning();

            // When the builder reports auth enabled, this must not be null, because the next block
            // dereferences it without a check.
            final AuthRequestBuilder<?> authRequestBuilder = requestHandle.getBuilder().getAuthenticationBuilder();

            if(requestHandle.getBuilder().isAuthEnabled())
            {
                AuthenticationToken authenticationToken = requestHandle.getBuilder().getAuthenticationBuilder().getAuthenticationToken();

                /* Authenticate first when there is no token yet */
                if (authenticationToken != null && Validator.isNullOrEmpty(authenticationToken.getToken()))
                {
                    // authenticate() runs the auth request synchronously through executeRequest,
                    // then calls disableAuth() on this builder before the restart.
                    authenticate(authRequestBuilder, requestHandle);

                    /* Restart the execution */
                    return executeRequest(requestHandle);
                }
            }

            /* Build the params and allow auth builder to prepare the request */
            final HttpRequestParams requestParams = requestHandle.getBuilder().build();

            if (authRequestBuilder != null)
            {
                // The token is added to the params after build(), so each restart picks up the
                // current token.
                authRequestBuilder.addTokenToRequest(requestParams);
            }

            /* Build the clientHttp */
            requestHandle.setClientRequest(HttpClientFactory.newHttpClientRequest(requestParams, requestHandle.getBuilder().getErrorHandler()));

            /* Execute the request */
            UrlResponse urlResponse = requestHandle.getClientRequest().run();

            /* Data to be converted */
            T responseData = null;
            /* Check for unauthorized response (authentication enabled and response is unauthorized) */
            if (urlResponse.isUnauthorized() && authRequestBuilder != null && requestHandle.getBuilder().isAuthEnabled())
            {
                // A 401 triggers authentication and a full rerun only while the request builder
                // reports auth enabled.
                authenticate(authRequestBuilder, requestHandle);
                /* Restart the execution */
                return executeRequest(requestHandle);
            }
            else
            {
                /* Check if request completed successfully */
                if (urlResponse.isSuccessful())
                {
                    /* Request has completed successfully, convert data if possible. Catch any exception including errors to send the correct error to upper layer */
                    try
                    {
                        // If conversion fails, any cached copy is removed and the response is
                        // marked failed. That error is then thrown below, after the overview is
                        // reported.
                        responseData = requestHandle.getBuilder().convert(urlResponse.getData());
                    }
                    catch (Throwable e)
                    {
                        /* Remove from cache if exists */
                        requestHandle.getClientRequest().removeCached();
                        /* Set the error on the url response, it will be throw when checked */
                        urlResponse.setErrorReceived(new NorneRaUnhandledException(e));
                    }
                }
                /* Compute the elapsed time */
                long elapsedTime = SystemClock.elapsedRealtime() - requestStartTime;
                /* build the overview to provide information about the request to interested entities */
                RequestOverview requestOverview = new RequestOverview.Builder().request(requestParams)
                                                                      .response(urlResponse)
                                                                      .duration(elapsedTime)
                                                                      .timestamp(TimeProvider.getInstance().currentTimeMillis())
                                                                      .networkInfo(NetworkAccessTools.getActiveNetworkInfo(AppContext.get()))
                                                                      .build();
                /* Handle the request in the builder */
                requestHandle.getBuilder().handleRequestOverview(requestOverview);
                /* Throw error if happened */
                if (!urlResponse.isSuccessful())
                {
                    // Reached only after the overview has been handed to the builder, so failed
                    // requests are reported too.
                    throw urlResponse.getErrorReceived();
                }
                // This can be null when the builder's convert() returns null.
                return responseData;
            }
        }
        catch (NorneRaException e)
        {
            /* This is a handled exception, so rethrow it letting the outer communication handle */
            throw e;
        }
        catch (Throwable e)
        {
            /* Unexpected exception happened, so convert the exception and let the outside handle it */
            throw new NorneRaUnhandledException(e);
        }
    }

    public static AuthRequestBuilder<JSONObject> getBaseAuthenticationBuilder(Context context, AuthenticationToken authenticationToken)
    {
        return new BaseAuthenticationRequestBuilder(context, authenticationToken);
    }

    /**
     * Performs authentication and saves the values before performing a (re)try of the request.
     *
     * @param requestHandle data to be used on the authentication request.
     * @param builder       the authentication builder for the authentication request.
     * @throws NorneRaException in case of failure.
     */
    private static <T> void authenticate(AuthRequestBuilder<T> builder, RequestHandle<?> requestHandle) throws NorneRaException
    {
        /* Set the error handler */
        builder.setErrorHandlerManager(requestHandle.getBuilder().getErrorHandler());

        /* Create a new handle */
        RequestHandle<T> authHandle = new RequestHandle<>(builder);

        /* Execute the authentication request with no timeout */
        T authResult = executeRequest(authHandle);

        /* Disable authentication for original builder */
        requestHandle.getBuilder().disableAuth();

        /* Notify the auth builder about completion */
        builder.onAuthCompleted(authResult);
    }

    /**
     * Both timeouts and interrupts become the communication TimeoutException, and the original
     * exception is not attached.
     */
    private static NorneRaException toNorneRaException(Throwable exception)
    {
        NorneRaException result;
        if (exception instanceof RejectedExecutionException)
        {
            /* Transform the exception in a wrapper exception */
            result = new NorneRaException("Communication ThreadPool rejected request", exception);
        }
        else if (exception instanceof TimeoutException | exception instanceof InterruptedException)
        {
            /* Transform the exception in a wrapper exception */
            result = new com.nornera.android.core.communication.exception.TimeoutException("Request reached timeout");
        }
        else if (exception instanceof NorneRaException)
        {
            /* Rethrow, this is used mainly by callbacks */
            result = (NorneRaException) exception;
        }
        else if (exception instanceof ExecutionException)
        {
            if (exception.getCause() != null)
            {
                /* Unwrap the cause with Communication code if possible */
                Throwable cause = exception.getCause();
                // A handled exception inside an ExecutionException is returned as it is. Any other
                // cause is wrapped.
                result = (cause instanceof NorneRaException) ? (NorneRaException) cause : new NorneRaUnhandledException(cause);
            }
            else
            {
                /* Transform the exception in a wrapper exception */
                result = new NorneRaUnhandledException(exception);
            }
        }
        else
        {
            /* Transform the exception in a wrapper exception */
            result = new NorneRaUnhandledException(exception);
        }
        return result;
    }

}
