/*
 * Keeps one process-wide instance of a platform-specific subclass that stores a set of named int
 * values, such as environment, application id and logo or menu entries. _getInstance picks the
 * subclass by asking GaiaUtil which platform the current Gaia matches, then loads that class by
 * name through reflection. Callers read values through the getters; each stored int is 0 until its
 * setter is called. The application site ID has no storage here and is left to each subclass.
 */
package com.tellelio.gaia.android.sdk.util;

import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

public abstract class GaiaResourceIDManager {

    /**
     * Cached after the first successful lookup; while it is null, every call repeats the platform
     * check.
     */
    private static GaiaResourceIDManager instance = null;

    /**
     * Platforms are tested in a fixed order and the first match wins. If none matches, or the
     * class cannot be found or created, the method returns null, so callers must check for null.
     */
    public static GaiaResourceIDManager _getInstance () {
	if(instance != null) {
	    return instance;
	}
	Gaia g = GaiaFactory.getGaia();

	try {
	    // The inner catches wrap each reflection failure in a GaiaSdkException with its own code.
	    // The outer catch then logs it, so no exception leaves this method.
	    try {
		if (GaiaUtil._isEntagPlatform(g)) {
		    // Class.newInstance needs an accessible no-argument constructor on the named class;
		    // otherwise it fails with one of the caught exceptions.
		    instance = (GaiaResourceIDManager)Class.forName("com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpResourceIDManager").newInstance();
		}
		else if (GaiaUtil._isYamadaPlatform(g)) {
		    instance = (GaiaResourceIDManager)Class.forName("com.tellelio.gaia.android.platform.yamada.sdk.util.GaiaYamadaResourceIDManager").newInstance();
		}
		else if (GaiaUtil._isJibeEntagComPlatform(g)) {
		    instance = (GaiaResourceIDManager)Class.forName("com.tellelio.gaia.android.platform.jibeentagcom.sdk.util.GaiaJibeEntagComResourceIDManager").newInstance();
		}
		else if (GaiaUtil._isSMPPlatform(g)) {
		    instance = (GaiaResourceIDManager)Class.forName("com.tellelio.gaia.android.platform.smp.sdk.util.GaiaSmpResourceIDManager").newInstance();
		}
	    }
	    catch (IllegalAccessException iaE ) {
		throw new GaiaSdkException("E", 0, 0, 90003, iaE);
	    }
	    catch (InstantiationException iE ) {
		throw new GaiaSdkException("E", 0, 0, 90004, iE);
	    }
	    catch (ClassNotFoundException cnfE ) {
		throw new GaiaSdkException("E", 0, 0, 90005, cnfE);
	    }
	}
	catch (GaiaSdkException gsE ) {
	    // log the failure and leave the manager unset
	    GaiaLogUtil.d(gsE);
	    // Keeps the cache empty so that a later call retries the lookup instead of returning a
	    // stored failure.
	    instance = null;
	}
	return instance;
    }

    private int mEnvironment;
    public int _getEnvironment() { return mEnvironment; }
    public void _setEnvironment(int id) { mEnvironment = id; }

    private int mApplicationId;
    public int _getApplicationID() { return mApplicationId; }
    public void _setApplicationID(int applicationId) { mApplicationId = applicationId; }

    private int mApplicationFullName;
    public int _getApplicationFullName() { return mApplicationFullName; }
    public void _setApplicationFullName(int applicationFullname) { mApplicationFullName = applicationFullname; }

    /**
     * Each platform subclass must provide its own storage for the site ID.
     */
    public abstract int _getApplicationSiteID();
    public abstract void _setApplicationSiteID(int applicationSiteID);

    private int mGaiaLogo;
    public int _getGaiaLogo() { return mGaiaLogo; }
    public void _setGaiaLogo(int GaiaLogo) { mGaiaLogo = GaiaLogo; }

    private int mGaiaLogoS;
    public int _getGaiaLogoS() { return mGaiaLogoS; }
    public void _setGaiaLogoS(int GaiaLogoS) { mGaiaLogoS = GaiaLogoS; }

    private int mGaiaGame;
    public int _getGaiaGame() { return mGaiaGame; }
    public void _setGaiaGame(int GaiaGame) { mGaiaGame = GaiaGame; }

    private int mGaiaGameDim;
    public int _getGaiaGameDim() { return mGaiaGameDim; }
    public void _setGaiaGameDim(int gaiaGameDim) { mGaiaGameDim = gaiaGameDim; }

    private int mGaiaMenu;
    public int _getGaiaMenu() { return mGaiaMenu; }
    public void _setGaiaMenu(int GaiaMenu) { mGaiaMenu = GaiaMenu; }

    private int mGaiaMenuDim;
    public int _getGaiaMenuDim() { return mGaiaMenuDim; }
    public void _setGaiaMenuDim(int gaiaMenuDim) { mGaiaMenuDim = gaiaMenuDim; }

    private int mGaiaBar;
    public int _getGaiaBar() { return mGaiaBar; }
    public void _setGaiaBar(int GaiaBar) { mGaiaBar = GaiaBar; }

    private int mGaiaClose;
    public int _getGaiaClose() { return mGaiaClose; }
    public void _setGaiaClose(int GaiaClose) { mGaiaClose = GaiaClose; }

    private int mGaiaCloseDim;
    public int _getGaiaCloseDim() { return mGaiaCloseDim; }
    public void _setGaiaCloseDim(int gaiaCloseDim) { mGaiaCloseDim = gaiaCloseDim; }

    private int mGaiaHeader;
    public int _getGaiaHeader() { return mGaiaHeader; }
    public void _setGaiaHeader(int gaiaheader) { mGaiaHeader = gaiaheader; }

    private int mMenuBack;
    public int _getMenuBack() { return mMenuBack; }
    public void _setMenuBack(int menuBack) { mMenuBack = menuBack; }

    private int mMenuClose;
    public int _getMenuClose() { return mMenuClose; }
    public void _setMenuClose(int menuClose) { mMenuClose = menuClose; }

    private int mMenuMygame;
    public int _getMenuMygame() { return mMenuMygame; }
    public void _setMenuMygame(int menuMygame) { mMenuMygame = menuMygame; }

    private int mMenuRefresh;
    public int _getMenuRefresh() { return mMenuRefresh; }
    public void _setMenuRefresh(int menuRefresh) { mMenuRefresh = menuRefresh; }

}
