/*
 * Location module that registers and removes Play services geofences for the host. onStart decides
 * whether geofencing is enabled; if it is, onStart posts a task that builds and connects a
 * GoogleApiClient. In every case it then subscribes to GeofenceRequestEvent, whose type selects
 * addGeofences or removeGeofences. Each request connects on demand with a blocking connect, builds
 * Play services requests that all deliver to one PendingIntent, and posts their results back
 * through the host. The host then notifies the caller's ResultListener with a GeofenceResultEvent
 * or a LocationError. onStop disconnects the client and unsubscribes.
 */
package com.nornera.android.location.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CollectionUtils;
import com.nornera.android.core.util.ListUtils;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;
import com.nornera.android.location.ResultListener;
import com.nornera.android.location.geofencing.GeofenceIntentFactory;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeofenceManager extends LocationModule
{

    private final static String logTag = Logger.tag(GeofenceManager.class);

    /**
     * Upper bound of 20 000 ms for each blockingConnect in ensureConnected; the calling thread may
     * wait this long.
     */
    private final static long connectTimeout = TimeUnit.SECONDS.toMillis(20);

    /**
     * Set on each onStart; while it is false, the client is not built there and request events are
     * ignored.
     */
    private boolean geofencingEnabled;
    private GoogleApiClient googleApiClient;
    /**
     * Every add request uses this one PendingIntent, which lets buildRemovalRequest remove all
     * geofences at once by passing it instead of ids.
     */
    private final PendingIntent geofencePendingIntent;

    private EventListener<GeofenceRequestEvent> geofenceEventListener;


    /**
     * Uses the instance made by a ContextFactory registered in ServiceRegistry under
     * GeofenceManager.class, and falls back to the package-private constructor when none is
     * registered.
     */
    public static GeofenceManager create(Context context, LocationModuleHost host)
    {
        ContextFactory factory = (ContextFactory) ServiceRegistry.get(GeofenceManager.class);
        return factory == null ?
                new GeofenceManager(context, host) :
                (GeofenceManager) factory.create(context, host);
    }

    GeofenceManager(Context context, LocationModuleHost host)
    {
        super(host);

        // Must come before createPendingIntent, which is given AppContext.get().
        AppContext.set(context);

        this.geofencePendingIntent = GeofenceIntentFactory.createPendingIntent(AppContext.get());
        this.geofenceEventListener = new EventListener<GeofenceRequestEvent>(this)
        {
            @Override
            public void onEvent(GeofenceRequestEvent event)
            {
                // Events that arrive while geofencing is disabled are dropped, and their callback
                // is not called.
                if (geofencingEnabled)
                {
                    // 1: add geofences, 2: remove geofences
                    switch (event.getType())
                    {
                        case 1:
                        {
                            addGeofences(event.getGeofences(), event.getCallback());
                            break;
                        }
                        case 2:
                        {
                            removeGeofences(event.getGeofences(), event.getCallback());
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onStart()
    {
        super.onStart();
        host.register(this);

        // Read again on every start, so a change in status takes effect at the next onStart.
        geofencingEnabled = GeofencingStatus.isEnabled(AppContext.get());

        if (geofencingEnabled)
        {
            // Building the client and the blocking connect run inside a task posted to the host,
            // not directly within onStart.
            host.post(this, new Runnable()
            {
                @Override
                public void run()
                {
                    buildClient();
                    ensureConnected();
                }
            });
        }

        // The subscription is made even when geofencing is disabled; the listener then ignores
        // events through its geofencingEnabled check.
        host.subscribe(GeofenceRequestEvent.class, geofenceEventListener);

    }

    @Override
    public void onStop()
    {
        // Only the connection is closed; the client object is kept.
        disconnectClient();
        host.unsubscribe(GeofenceRequestEvent.class, geofenceEventListener);
        release();
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void removeAllGeofences()
    {
        // Passes null geofences, which buildRemovalRequest turns into removal of everything
        // registered with geofencePendingIntent, and passes no callback.
        removeGeofences(null);
    }

    public void removeGeofences(final ResultListener<GeofenceResultEvent> callback)
    {
        removeGeofences(null, callback);
    }

    /**
     * Null geofences removes everything, while an empty collection does nothing and its callback
     * is never called. When geofencing is unavailable, a non-null callback immediately gets
     * LocationError.fromCode(6). If the client cannot connect, no request is sent and the callback
     * is not called.
     */
    public void removeGeofences(final Collection<GeofenceData> geofences,
                         final ResultListener<GeofenceResultEvent> callback)
    {
        if (GeofencingStatus.isAvailable(AppContext.get()))
        {
            if (geofences == null || !geofences.isEmpty())
            {
                if (ensureConnected())
                {
                    final PendingResult<com.google.android.gms.common.api.Status> result =
                            buildRemovalRequest(geofences);

                    if (result != null)
                    {
                        result.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>()
                        {
                            @Override
                            public void onResult(final com.google.android.gms.common.api.Status geofenceStatus)
                            {
                                // The success flag is reported through host.post rather than
                                // directly inside the Play services callback.
                                host.post(GeofenceManager.this, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        notifyRemoveResult(geofences, callback, geofenceStatus.isSuccess());
                                    }

                                });
                            }
                        });
                    }
                }
            }
        }
        else
        {
            if (callback != null)
            {
                host.notifyError(LocationError.fromCode(6), Collections.singletonList(callback));
            }
        }
    }

    /**
     * Non-null geofences are removed by the request ids that GeofenceUtils.toRequestIds gives;
     * null removes every geofence registered with geofencePendingIntent.
     */
    private PendingResult<com.google.android.gms.common.api.Status> buildRemovalRequest(
            Collection<GeofenceData> geofences)
    {
        PendingResult<com.google.android.gms.common.api.Status> result = null;

        if (geofences != null)
        {
            result = LocationServices.GeofencingApi.removeGeofences(
                    googleApiClient,
                    GeofenceUtils.toRequestIds(geofences));
        }
        else
        {
            result = LocationServices.GeofencingApi.removeGeofences(
                    googleApiClient,
                    geofencePendingIntent);
        }

        return result;
    }

    /**
     * When geofencing is unavailable, the callback gets LocationError.fromCode(6). When connecting
     * fails or no batch produces a request, the callback is not called.
     */
    private void addGeofences(Collection<GeofenceData> geofences, final ResultListener<GeofenceResultEvent> callback)
    {
        if (GeofencingStatus.isAvailable(AppContext.get()))
        {
            if (ensureConnected())
            {
                Collection<PendingResult<com.google.android.gms.common.api.Status>> results =
                        buildAddRequests(geofences);

                if (!results.isEmpty())
                {
                    waitForResults(geofences, callback, results);
                }
            }
        }
        else
        {
            host.notifyError(LocationError.fromCode(6), Collections.singletonList(callback));
        }
    }

    /**
     * Groups geofences by initial trigger because a GeofencingRequest carries one initial trigger
     * for all of its geofences. For example, three geofences where two share trigger value A and
     * the third has value B give two batches, and so two add calls. An empty batch makes
     * addGeofenceBatch return null, which addIfNotNull leaves out.
     */
    private Collection<PendingResult<com.google.android.gms.common.api.Status>> buildAddRequests(Collection<GeofenceData> geofences)
    {
        Collection<PendingResult<com.google.android.gms.common.api.Status>> results =
                new ArrayList<PendingResult<com.google.android.gms.common.api.Status>>();

        // group geofences by initial trigger, one add request per group
        SparseArray<List<Geofence>> batches = new SparseArray<List<Geofence>>();

        for (GeofenceData geofenceData : geofences)
        {
            CollectionUtils.addToList(batches,
                    geofenceData.getInitialTrigger(),
                    toGeofence(geofenceData));
        }

        // SparseArray keeps its keys sorted, so the batches are sent in ascending order of trigger
        // value.
        for (int i = 0, s = batches.size(); i < s; i++)
        {
            int trigger = batches.keyAt(i);
            List<Geofence> batch = batches.get(trigger);

            ListUtils.addIfNotNull(results, addGeofenceBatch(batch, trigger));
        }

        return results;
    }

    /**
     * Reports one outcome for the whole set of batches: the first failure, or success once every
     * batch has succeeded. remaining is a one-element array so that the anonymous callbacks can
     * share and change one counter.
     */
    private void waitForResults(final Collection<GeofenceData> geofences,
                                final ResultListener<GeofenceResultEvent> callback,
                                Collection<PendingResult<com.google.android.gms.common.api.Status>> results)
    {
        final int[] remaining = new int[]{results.size()};
        for (PendingResult<com.google.android.gms.common.api.Status> result : results)
        {
            result.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>()
            {
                @Override
                public void onResult(final com.google.android.gms.common.api.Status status)
                {
                    host.post(GeofenceManager.this, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Example with two batches: success then success gives 1, then 0, and
                            // reports success. Failure first forces 0 and reports failure, so the
                            // later result drops to -1 and is ignored. Success then failure
                            // reports failure at 0.
                            int currentRemaining = --remaining[0];
                            if (currentRemaining >= 0)
                            {
                                if (!status.isSuccess())
                                {
                                    remaining[0] = 0; // mark end anyway
                                    notifyAddResult(geofences, callback, status.isSuccess());
                                }
                                else if (currentRemaining == 0)
                                {
                                    notifyAddResult(geofences, callback, status.isSuccess());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Type 2 marks a removal result, and a null callback means the outcome is dropped. A failure
     * is reported as LocationError.requestFailed() without the status detail.
     */
    private void notifyRemoveResult(Collection<GeofenceData> geofences,
                                    ResultListener<GeofenceResultEvent> callback, boolean success)
    {
        if (callback != null)
        {
            if (success)
            {
                host.notifyResult(
                        new GeofenceResultEvent(2, geofences),
                        Collections.singletonList(callback));
            }
            else
            {
                host.notifyError(
                        LocationError.requestFailed(),
                        Collections.singletonList(callback));
            }
        }
    }

    /**
     * Works like notifyRemoveResult but uses type 1 for additions; the geofences it passes are the
     * whole input collection, not a single batch.
     */
    private void notifyAddResult(Collection<GeofenceData> geofences,
                                 ResultListener<GeofenceResultEvent> callback, boolean success)
    {
        if (callback != null)
        {
            if (success)
            {
                host.notifyResult(
                        new GeofenceResultEvent(1, geofences),
                        Collections.singletonList(callback));
            }
            else
            {
                host.notifyError(
                        LocationError.requestFailed(),
                        Collections.singletonList(callback));
            }
        }
    }

    /**
     * Returns false when the client was never built, because geofencing was disabled at onStart or
     * the posted build has not run yet. Otherwise it blocks for up to connectTimeout if the client
     * is not connected and then reports the resulting state, so a connect that fails or times out
     * also gives false.
     */
    private boolean ensureConnected()
    {
        if (googleApiClient != null)
        {
            if (!isClientConnected())
            {
                googleApiClient.blockingConnect(connectTimeout, TimeUnit.MILLISECONDS);
            }
        }

        return isClientConnected();
    }

    protected boolean isClientConnected()
    {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    /**
     * Does nothing when the client was never built or is already disconnected.
     */
    private void disconnectClient()
    {
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient
                .isConnecting()))
        {
            googleApiClient.disconnect();
        }
    }

    /**
     * Returns null for an empty list, which buildAddRequests drops. Otherwise it sends one request
     * holding every geofence in the list, all sharing the given initial trigger and delivering to
     * geofencePendingIntent.
     */
    private PendingResult<com.google.android.gms.common.api.Status> addGeofenceBatch(
            List<Geofence> geofences,
            int trigger
    )
    {

        if (geofences.size() > 0)
        {
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .addGeofences(geofences)
                    .setInitialTrigger(trigger)
                    .build();

            return LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    request,
                    geofencePendingIntent
            );
        }
        else
        {
            return null;
        }
    }

    /**
     * Copies only set fields onto the Play services builder, so unset fields keep that builder's
     * defaults. The circular region is applied only when latitude, longitude and radius are all
     * present.
     */
    private Geofence toGeofence(GeofenceData geofenceData)
    {
        Geofence.Builder builder = new Geofence.Builder()
                .setRequestId(geofenceData.getRequestId());

        if (geofenceData.getTransitionTypes() != null)
        {
            builder.setTransitionTypes(geofenceData.getTransitionTypes());
        }

        if ((geofenceData.getLatitude() != null) &&
                (geofenceData.getLongitude() != null) &&
                (geofenceData.getRadius() != null))
        {
            builder.setCircularRegion(
                    geofenceData.getLatitude(),
                    geofenceData.getLongitude(),
                    geofenceData.getRadius().floatValue());
        }

        if (geofenceData.getLoiteringDelay() != null)
        {
            builder.setLoiteringDelay(geofenceData.getLoiteringDelay());
        }

        if (geofenceData.getExpirationTime() != null)
        {
            // expirationTime is an absolute elapsedRealtime time in ms, turned into the time left.
            // For example, 900 000 - 600 000 = 300 000 ms; a time already passed gives zero.
            builder.setExpirationDuration(
                    Math.max(0L, geofenceData.getExpirationTime() - SystemClock.elapsedRealtime()));
        }

        if (geofenceData.getNotificationResponsiveness() != null)
        {
            builder.setNotificationResponsiveness(geofenceData.getNotificationResponsiveness());
        }

        return builder.build();
    }

    /**
     * The callbacks are empty because ensureConnected checks the connection state after
     * blockingConnect instead of reacting to callbacks. Each call replaces the previous client
     * instance.
     */
    private void buildClient()
    {
        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener =
                new GoogleApiClient.OnConnectionFailedListener()
                {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult)
                    {
                    }
                };

        GoogleApiClient.ConnectionCallbacks connectionCallbacks =
                new GoogleApiClient.ConnectionCallbacks()
                {
                    @Override
                    public void onConnected(Bundle bundle)
                    {
                    }

                    @Override
                    public void onConnectionSuspended(int i)
                    {
                    }
                };

        this.googleApiClient = new GoogleApiClient.Builder(AppContext.get())
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Decodes a geofence transition Intent, such as one delivered through geofencePendingIntent,
     * into a GeofencingEvent.
     */
    public static GeofencingEvent parseEvent(Intent intent)
    {
        return GeofencingEvent.fromIntent(intent);
    }

}
