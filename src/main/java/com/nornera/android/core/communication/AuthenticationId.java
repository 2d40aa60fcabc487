/*
 * Persists an application's client id as a JSON model under the key app_id, saving it when created
 * with an id and restoring it when created without one. Builder returns anonymous subclasses whose
 * getUniqueName returns the given name: newId writes a new id, and getId reads back a stored one.
 */
package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

/**
 * Persistent model holding the client id of an application
 */
public abstract class AuthenticationId extends PersistentJsonableModel
{
    @JsonableModel.JsonField(key = "app_id")
    private String clientId;

    public AuthenticationId(Context context, String clientId)
    {
        // Model version 0; the upgrade and downgrade hooks below do nothing.
        super(0);
        this.clientId = clientId;
        // Saved immediately, so newId has already persisted the id by the time it returns.
        save(context);
    }

    public AuthenticationId(Context context)
    {
        super(0);
        restore(context);
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setClientId(Context context, String clientId)
    {
        // A null id is ignored, and neither the field nor the stored copy changes.
        if (clientId!=null)
        {
            this.clientId = clientId;
            save(context);
        }
    }

    @Override
    protected void onUpgrade(int oldVersion, String key)
    {
        //Nothing to do
    }

    @Override
    protected void onDowngrade(int oldVersion, String key)
    {
        //Nothing to do
    }

    @Override
    public boolean clear(Context context)
    {
        return super.clear(context);
    }

    @Override
    public synchronized boolean restore(Context context)
    {
        return super.restore(context);
    }

    public static final class Builder
    {
        public static AuthenticationId newId(Context context, final String uniqueName, String clientId)
        {
            return new AuthenticationId(context, clientId)
            {
                @Override
                public String getUniqueName()
                {
                    return uniqueName;
                }
            };
        }

        public static AuthenticationId getId(Context context, final String uniqueName)
        {
            return new AuthenticationId(context)
            {
                @Override
                public String getUniqueName()
                {
                    return uniqueName;
                }
            };
        }
    }

}
