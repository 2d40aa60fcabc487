package com.nornera.android.ads.tracking;

import android.content.Context;

import com.nornera.android.core.internal.CorePersistedObject;

/**
 * This class is used to provide object with the AdsAuthenticationId unique name. We are extending the
 * object with the CorePersistedObject from core.
 */
public class AdsAuthenticationId extends CorePersistedObject {


    /**
     * Constructor with a String value as parameter.
     *
     * @param value This parameter is the String value.
     */
    public AdsAuthenticationId(Context context, String value) {
        super(context, value);
    }

    /**
     * Constructor without String value as parameter.
     */
    public AdsAuthenticationId(Context context) {
        super(context);
    }

    /**
     *  This method returns the UniqueName of AdsAuthenticationId.
     *
     * @return the AdsAuthenticationId uniquename identifier.
     */
    @Override
    public String getUniqueName() {
        // Changing this string loses access to the value already stored under the old name.
        return "AdsAuthenticationId";
    }
}
