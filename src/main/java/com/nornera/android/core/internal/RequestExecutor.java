/*
 * Runs Requests on background pools and hands back a RequestFuture that can cancel them. start
 * wraps awaitResult in a Task, and awaitResult does the synchronous work. It refreshes auth when
 * the token is empty, builds and runs the HTTP call, retries after an unauthorized reply, parses
 * the body, reports metrics, then returns the value or throws. The success and error blocks pass
 * through tryFinish, so a callback fires only while the future is still active.
 */
package com.nornera.android.core.internal;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.util.Validator;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Executor responsible for conducting the requests.
 *
 * @see Request
 */
public final class RequestExecutor
{

    private RequestExecutor()
    {
    }

    public static <T> RequestFuture<T> execute(Request<T> request, ResultCallback2<T> callback)
    {
        return start(request, callback, 0, false);
    }

    public static <T> RequestFuture<T> executeWithTimeout(Request<T> request, ResultCallback2<T> callback,
                                                          long timeout, TimeUnit unit)
    {
        // For example, 2 seconds becomes 2000 ms.
        long timeoutInMillis = unit == TimeUnit.MILLISECONDS ? timeout : unit.toMillis(timeout);
        return executeWithTimeout(request, callback, timeoutInMillis);
    }

    public static <T> RequestFuture<T> executeWithTimeout(Request<T> request, ResultCallback2<T> callback, long timeout)
    {
        return start(request, callback, timeout, false);
    }

    /**
     * Executes the given request on background using a separate limited pool.
     */
    @SuppressWarnings("unchecked")
    public static <T> RequestFuture executeInBackground(Request<T> request, ResultCallback2<T> callback)
    {
        // Same flow as execute, but on the limited background pool.
        return start(request, callback, 0, true);
    }

    /**
     * Creates a json request authenticated by the given session.
     *
     * @return the api request
     */
    public static TaskRequest<JSONObject> createJsonRequest(Context context, AuthSession session) {
        return new JsonRequest(context, session);
    }

    private static <T> RequestFuture<T> start(Request<T> request, final ResultCallback2<T> callback,
                                              long timeout, boolean onLimitedPool)
    {
        // Created before the task, so the blocks can refer to it.
        final RequestFuture<T> future = new RequestFuture<>(request);
        Task task = Task.newBuilder()
                .executeOn(onLimitedPool ? ThreadPools.getLimitedBackgroundPool() : ThreadPools.getBackgroundPool())
                .withResultBlock(new ResultBlock<T>()
                {
                    @Override
                    public T call() throws DataException
                    {
                        return awaitResult(future);
                    }
                })
                .onSuccess(new ValueBlock<T>()
                {
                    @Override
                    public void accept(T result)
                    {
                        // tryFinish is false after cancel or an earlier finish, so the callback
                        // fires only if the future was still active.
                        if (future.tryFinish() && callback != null)
                        {
                            callback.onSuccess(result);
                        }
                    }
                })
                .onError(new ErrorBlock()
                {
                    @Override
                    public void handle(Throwable err)
                    {
                        // Maps any failure to a DataException before handing it to the callback.
                        final DataException ex = toRequestException(err);
                        if (future.tryFinish() && callback != null)
                        {
                            callback.onError(ex);
                        }
                    }
                })
                .withTimeout(timeout)
                .submit();

        // Stored so that cancel on the future can also cancel the queued task.
        future.setPendingCall(task);
        return future;
    }

    /**
     * Runs the auth request synchronously through awaitResult with the original request's context.
     * It then tells the original request that auth was refreshed and keeps the result on the auth
     * request.
     */
    private static <T> void refreshAndRetry(TaskRequest<T> backendRequest,
                                            RequestFuture<?> future) throws DataException
    {
        backendRequest.setContext(future.getRequest().getContext());
        T result = awaitResult(new RequestFuture<>(backendRequest));
        future.getRequest().onAuthRefreshed();
        backendRequest.setValue(result);
    }

    private static <T> T awaitResult(RequestFuture<T> future) throws DataException {
        try {
            long startTime = SystemClock.elapsedRealtime();
            // Has no effect if the future was already cancelled.
            future.markRunning();

            TaskRequest<?> taskReq = future.getRequest().getAuthRequest();
            if (future.getRequest().requiresAuth()) {
                AuthSession value = future.getRequest().getAuthRequest().getSession();
                // An empty token means no usable session yet, so fetch one first and then run the
                // whole method again.
                if (value != null && Validator.isNullOrEmpty(value.getAccessToken())) {
                    // fetch a new token and retry
                    refreshAndRetry(taskReq, future);
                    return awaitResult(future);
                }
            }
            // execute synchronous request
            HttpRequest httpRequest = future.getRequest().buildHttpRequest();

            if (taskReq != null) {
                // The auth request receives the HTTP request it authorizes.
                taskReq.setCallback(httpRequest);
            }
            future.setTask(
                    ResultFactory.create(httpRequest, future.getRequest().getContext(), future.getRequest().getConfig())
            );
            RequestOutcome outcome = future.getTask().getOutcome();

            // An unauthorized reply triggers one refresh and a full rerun, but only when the auth
            // request allows a retry.
            if (outcome.isUnauthorized() && taskReq != null &&
                    (taskReq.canRetry())) {
                refreshAndRetry(taskReq, future);
                return awaitResult(future);
            }
            T value = null;
            // copy result
            if (outcome.isSuccessful()) {
                // A parse failure releases the task and turns the outcome into an error. That
                // error is thrown below, after metrics are reported.
                try {
                    value = future.getRequest().parseResponse(outcome.getBody());
                } catch (Throwable throwable) {
                    future.getTask().release();
                    outcome.setError(new WrappedException(throwable));
                }
            }
            // Metrics are built for failed outcomes too, before the error is thrown.
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(
                    AppContext.get());
            RequestError requestMetrics = new RequestError.RequestMetricsBuilder()
                    .setRequest(httpRequest)
                    .setOutcome(outcome)
                    .setDuration(Long.valueOf(elapsed))
                    .setTimestamp(System.currentTimeMillis())
                    .setNetworkState(new NetworkState(networkInfo))
                    .build();
            future.getRequest().reportMetrics(requestMetrics);
            // propagate request error
            if (!outcome.isSuccessful()) {
                throw outcome.getError();
            }

            return value;
        } catch (DataException e) {
            throw e;
        } catch (Throwable throwable) {
            throw new WrappedException(throwable);
        }
    }

    /**
     * Maps the cause of a failed request to a request exception, including wrapping unexpected exceptions.
     *
     * @param exception of failed request
     * @return friendly exception
     */
    private static DataException toRequestException(Throwable exception)
    {
        if (exception instanceof RejectedExecutionException)
        {
            return new DataException("Communication ThreadPool rejected request", exception);
        }
        else if (exception instanceof TimeoutException
                | exception instanceof InterruptedException
                | exception instanceof SocketTimeoutException)
        {
            return new RequestTimeoutException("Request reached timeout");
        }
        else if (exception instanceof DataException)
        {
            return (DataException) exception;
        }
        else if (exception instanceof ExecutionException)
        {
            // For example, an ExecutionException with a DataException cause returns that cause.
            // With no cause, the ExecutionException itself is wrapped.
            Throwable cause = exception.getCause() != null ? exception.getCause() : exception;

            return cause instanceof DataException
                    ? (DataException) cause
                    : new WrappedException(cause);
        }
        else
        {
            return new WrappedException(exception);
        }
    }

}
