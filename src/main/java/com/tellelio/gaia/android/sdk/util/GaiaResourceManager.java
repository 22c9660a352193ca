/*
 * Looks up configuration strings in one of several constant tables, chosen by the deployment
 * environment and by which concrete Gaia class is active. A single eagerly built instance reads
 * the environment once from the Gaia object that GaiaFactory returns, while the platform is
 * checked again on every lookup.
 */
package com.tellelio.gaia.android.sdk.util;

import android.content.res.Resources;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

/**
 * Util class will response to get string resource from platform constants, using environment(production/sandbox) and platform
 */
public class GaiaResourceManager
{
    /**
     * Built when the class is initialized, so GaiaFactory.getGaia() must already return a usable
     * object by then, and the environment read here is kept for the life of the process.
     */
    private static GaiaResourceManager instance = new GaiaResourceManager();

    private String                     environment;

    private GaiaResourceManager(Resources res, String env)
    {
        this.environment = env;
    }

    private GaiaResourceManager()
    {
        Gaia gaia = GaiaFactory.getGaia();
        environment = gaia.getEnvironment();
    }

    /**
     * get single instance of GaiaResourceManager
     * 
     * @return
     */
    public static GaiaResourceManager _getInstance()
    {
        return instance;
    }
    
    /**
     * get string resource from platform constants, using environment(production/sandbox) and platform
     * 
     * @param key
     * @return
     */
    public String _getString(String key)
    {
        String value = null;
        // The environment must be non-null here; any value other than exactly "production" or
        // "sandbox" (case-sensitive) skips both branches and yields null.
        if (environment.equals("production"))
        {
            // Each platform check compares the exact class name of the current Gaia object, so the
            // first match wins, and a subclass of a listed class matches none of them, leaving
            // value null.
            if (GaiaUtil._isEntagPlatform(GaiaFactory.getGaia()))
            {
                value = GaiaConstants.ENTAGJP_PRODUCTION.get(key);
            } else if (GaiaUtil._isYamadaPlatform(GaiaFactory.getGaia()))
            {
                value = GaiaConstants.YAMADA_PRODUCTION.get(key);
            } else if (GaiaUtil._isJibeEntagComPlatform(GaiaFactory.getGaia()))
            {
                value = GaiaConstants.JIBEENTAGCOM_PRODUCTION.get(key);
            } else if (GaiaUtil._isSMPPlatform(GaiaFactory.getGaia()))
            {
                value = GaiaConstants.SMP_PRODUCTION.get(key);
            }
            
        } else if (environment.equals("sandbox"))
        {
            if (GaiaUtil._isEntagPlatform(GaiaFactory.getGaia()))
            {
                value = GaiaConstants.ENTAGJP_SANDBOX.get(key);
            } else if (GaiaUtil._isYamadaPlatform(GaiaFactory.getGaia()))
            {
                value = GaiaConstants.YAMADA_SANDBOX.get(key);
            }else if (GaiaUtil._isJibeEntagComPlatform(GaiaFactory.getGaia()))
            {
                value = GaiaConstants.JIBEENTAGCOM_SANDBOX.get(key);
            } else if (GaiaUtil._isSMPPlatform(GaiaFactory.getGaia()))
            {
                value = GaiaConstants.SMP_SANDBOX.get(key);
            }
        }
        return value;
    }
}
