/*
 * Tracks a named component's validity and activity. Validity is a plain flag that also requires
 * Validator.isValidSDKVersion to pass, while activity is held in an AtomicBoolean.
 */
package com.nornera.android.core;

import com.nornera.android.core.util.Validator;

import java.util.concurrent.atomic.AtomicBoolean;

public class Module
{
    private boolean valid = true;

    private AtomicBoolean active = new AtomicBoolean(false);

    private String name;

    public Module(String name)
    {
        this.name = name;
    }

    public boolean isValid()
    {
        return valid && Validator.isValidSDKVersion();
    }

    /**
     * @return true if it is valid and invalidates it. false if the module was already invalid.
     */
    public boolean isValidAndInvalidate()
    {
        boolean ret = false;
        // With a passing SDK version, the first call returns true and clears the flag, so a second
        // call returns false; with a failing SDK version, it returns false and leaves the flag
        // unchanged.
        if (isValid())
        {
            setInvalid();
            ret = true;
        }
        return ret;
    }

    public void setInactive()
    {
        active.set(false);
    }

    public void setActive()
    {
        active.set(true);
    }

    public boolean isActive()
    {
        return active.get();
    }

    public void setInvalid()
    {
        valid = false;
    }

    public void setValid()
    {
        valid = true;
    }

    public boolean requiresInitialization()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
