/*
 * Holds process-wide constants for debugging, the version and a random per-session identifier,
 * plus a replaceable singleton that answers whether the environment is production. It also defines
 * the core modules SDK, ERROR_UPLOAD, PERMISSIONS and STORAGE, whose validity all depends on SDK.
 * reset installs a fresh instance and returns every module to valid and inactive.
 */
package com.nornera.android.core;

import com.nornera.android.core.util.SaltedDelayedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Class to store environment, compile related information (e.g. DEBUG flag)
 */
public class Environment
{

    /**
     * Global debug property.
     */
    public static final boolean DEBUG = false;

    public static final boolean DEBUG_CRITICAL_ERROR = true;

    public static final boolean JSON_REFLECTION_DEBUG = false;

    static
    {
        /* Fixed selector: only the default branch runs */
        switch (2)
        {
            case 0:
                SaltedDelayedTask.setDebugEnabled(true);
                break;
            default:
                break;
        }
    }

    //region Communication

    public static boolean isCommunicationDebug()
    {
        // Always false, so any communication debug logging guarded by this check does not run.
        return false;
    }

    //endregion

    /**
     * Identifier generated once for this process session
     */
    public static final String SESSION_IDENTIFIER = UUID.randomUUID().toString();

    public static final int VERSION_CODE = 30205;

    public static final String VERSION_NAME = "3.2.5";

    //region Developer Debug
    private static boolean developerDebugEnabled = true;

    /**
     * Sets the process-wide flag that debugDeveloper returns; it is true until this is called.
     */
    public static void setDeveloperDebugEnabled(boolean enabled)
    {
        Environment.developerDebugEnabled = enabled;
    }

    public static boolean debugDeveloper()
    {
        return developerDebugEnabled;
    }
    //endregion

    //region Dependency Injection
    private static Environment instance = new Environment();

    @SuppressWarnings("UnusedDeclaration")
    public static boolean isProductionEnvironment()
    {
        // Delegates to whichever instance setInstance or reset installed last; the base class
        // always answers true.
        return instance.isProductionEnvironmentInstance();
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isProductionEnvironmentInstance()
    {
        return true;
    }

    public static void reset()
    {
        instance = new Environment();
        CoreModulesManager.reset();
    }

    public static void setInstance(Environment instance)
    {
        Environment.instance = instance;
    }
    //endregion

    public static final class CoreModulesManager
    {
        public static final CoreModule SDK = new CoreModule("Sdk");
        public static final CoreModule ERROR_UPLOAD = new CoreModule("Error Upload");
        public static final CoreModule PERMISSIONS = new CoreModule("Permission");
        public static final CoreModule STORAGE = new CoreModule("Storage");

        public static final List<CoreModule> MODULES = new ArrayList<>(Arrays.asList(SDK, ERROR_UPLOAD, PERMISSIONS, STORAGE));

        public static void reset()
        {
            // Each module in MODULES goes back to valid and inactive, undoing any setInvalid or
            // setActive called since start.
            for(Module module : MODULES)
            {
                module.setValid();
                module.setInactive();
            }
        }
    }

    private Environment()
    {
        //Hide constructor
    }

    public static class CoreModule extends Module
    {
        public CoreModule(String name)
        {
            super(name);
        }

        @Override
        public boolean isValid()
        {
            // SDK checks only its own state, while every other core module is valid only if both
            // it and SDK are; invalidating SDK therefore makes STORAGE report invalid even though
            // STORAGE's own flag is still true.
            return this == CoreModulesManager.SDK ? super.isValid() : (super.isValid() && CoreModulesManager.SDK.isValid());
        }

        @Override
        public boolean requiresInitialization()
        {
            // Neither Module nor CoreModule overrides equals, so this is an identity check and
            // only PERMISSIONS skips initialization.
            return !equals(CoreModulesManager.PERMISSIONS);
        }
    }

}
