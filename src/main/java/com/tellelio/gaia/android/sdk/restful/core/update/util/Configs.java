/*
 * Resolves the updater's settings from meta-data entries declared on UpdatePackageActivity in the
 * manifest, and builds the download, latest-version-code and market-rejects base URLs. Every
 * meta-data getter goes through getMetaData, which substitutes an empty Bundle when the activity
 * or its meta-data is absent, so each getter then returns its built-in default. The three URL
 * getters pick a constant by platform check and dev-mode flag. In dev mode they also append the
 * consumer key read from KeyManager, hex-decoded and decrypted. printConfig calls every getter in
 * turn to build a multi-line summary.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qualefen.itembox.sdk.commons.SystemUtils;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.restful.core.update.activity.UpdatePackageActivity;
import com.tellelio.gaia.android.sdk.restful.core.update.dao.UpdaterInfoDao;
import com.tellelio.gaia.android.sdk.util.GaiaCipher;
import com.tellelio.gaia.android.sdk.util.GaiaHex;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

/**
 * 更新用設定.
 *
 */
public class Configs {

    /** AndroidManifest.xml定義値：アプリ名. */
    public static final String METADATA_MOPIUPLIB_APPNAME = "MOPIUPLIB_APPNAME";
    /** AndroidManifest.xml定義値：アプリのアイコンを取得. */
    public static final String METADATA_MOPIUPLIB_APPICON = "MOPIUPLIB_APPICON";
    /** AndroidManifest.xml定義値：NotificationId. */
    public static final String METADATA_MOPIUPLIB_NOTIFICATION_ID = "MOPIUPLIB_NOTIFICATION_ID";
    /** AndroidManifest.xml定義値：from other market フラグ. */
    public static final String METADATA_MOPIUPLIB_FROM_OTHER_MARKET = "MOPIUPLIB_FROM_OTHER_MARKET";
    /** AndroidManifest.xml定義値：Alarm Interval. */
    public static final String METADATA_MOPIUPLIB_ALARM_INTERVAL = "MOPIUPLIB_ALARM_INTERVAL";
    /** AndroidManifest.xml定義値：Check Suspend Duration. */
    public static final String METADATA_MOPIUPLIB_CHECK_SUSPEND_DURATION = "MOPIUPLIB_CHECK_SUSPEND_DURATION";
    /** AndroidManifest.xml定義値：DEV Mode. */
    public static final String METADATA_MOPIUPLIB_DEVMODE = "MOPIUPLIB_DEVMODE";
    /** AndroidManifest.xml定義値：download base url. */
    public static final String METADATA_MOPIUPLIB_DOWNLOAD_BASE_URL = "MOPIUPLIB_DOWNLOAD_BASE_URL";
    /** AndroidManifest.xml定義値：latest version code base url. */
    public static final String METADATA_MOPIUPLIB_LATEST_VERSION_CODE_BASE_URL = "MOPIUPLIB_LATEST_VERSION_CODE_BASE_URL";
    /** AndroidManifest.xml定義値：market rejects base url. */
    public static final String METADATA_MOPIUPLIB_MARKET_REJECTS_BASE_URL = "MOPIUPLIB_MARKET_REJECTS_BASE_URL";
    /** AndroidManifest.xml定義値：connection timeout. */
    public static final String METADATA_MOPIUPLIB_CONNECTION_TIMEOUT = "MOPIUPLIB_CONNECTION_TIMEOUT";
    /** AndroidManifest.xml定義値：so timeout. */
    public static final String METADATA_MOPIUPLIB_SO_TIMEOUT = "MOPIUPLIB_SO_TIMEOUT";
    /** AndroidManifest.xml定義値：user agent. */
    public static final String METADATA_MOPIUPLIB_USER_AGENT = "MOPIUPLIB_USER_AGENT";

    /** ALARM起動間隔デフォルト値. */
    public static final long DEFAULT_ALARM_INTERVAL = 12 * 60 * 60 * 1000L; // default 12時間
    /** チェック抑制時間デフォルト値. */
    public static final long DEFAULT_CHECK_SUSPEND_DURATION = 600000; // default 10分
    /** 連続しないupdate画面利用フラグ KEY */
    public static final String IS_NOT_UNLESS_DIALOG = "isNotUnlessUpdateDialog";

    /** [Dev] Latest Version Code URL. */
    public static final String DEFAULT_DEV_LATEST_VERSION_CODE_BASE_URL = "http://sb.download.updates.example/store/market/vault_versions/";
    /** [Dev] Apk Download URL. */
    public static final String DEFAULT_DEV_DOWNLOAD_BASE_URL = "http://sb.download.updates.example/store/market/vault/";
    /** [Dev] MarketRejects URL. */
    public static final String DEFAULT_DEV_MARKET_REJECTS_BASE_URL = "http://sb.download.updates.example/store/market/vault_market_rejects/";

    /** [Pub] Latest Version Code URL. */
    public static final String DEFAULT_PUB_LATEST_VERSION_CODE_BASE_URL = "https://m.store.example/vault_versions/";
    /** [Pub] Apk Download URL. */
    public static final String DEFAULT_PUB_DOWNLOAD_BASE_URL = "https://m.store.example/vault/";
    /** [Pub] MarketRejects URL. */
    public static final String DEFAULT_PUB_MARKET_REJECTS_BASE_URL = "https://m.store.example/vault_market_rejects/";

    /** [SGN Pub] Latest Version Code URL. */
    public static final String SGN_PUB_LATEST_VERSION_CODE_BASE_URL = "https://if.sgn.updates.example/sgn/dl_dev/versions/";
    /** [SGN Pub] Apk Download URL. */
    public static final String SGN_PUB_DOWNLOAD_BASE_URL = "https://if.sgn.updates.example/sgn/dl_dev/";
    /** [SGN Pub] MarketRejects URL. */
    public static final String SGN_PUB_MARKET_REJECTS_BASE_URL = "https://if.sgn.updates.example/sgn/dl_dev/market_rejects/";

    /** [SGN Dev] Latest Version Code URL. */
    public static final String SGN_DEV_LATEST_VERSION_CODE_BASE_URL = "http://if.sgn.updates.example/sgn/dl_dev/versions/";
    /** [SGN Dev] Apk Download URL. */
    public static final String SGN_DEV_DOWNLOAD_BASE_URL = "http://if.sgn.updates.example/sgn/dl_dev/";
    /** [SGN Dev] MarketRejects URL. */
    public static final String SGN_DEV_MARKET_REJECTS_BASE_URL = "http://if.sgn.updates.example/sgn/dl_dev/market_rejects/";

    /** Latest Version Code URL. */
    public static String MARKET_LATEST_VERSION_CODE_URL;
    /** Apk Download URL. */
    public static String MARKET_DOWNLOAD_URL;
    /** MarketRejects URL. */
    public static String MARKET_REJECTS_URL;

    /** Defaultコネクションタイムアウト. */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 3000;

    /** DefaultソケットTO. */
    public static final int DEFAULT_SO_TIMEOUT = 3000;

    /** Default USER AGENT. */
    public static final String DEFAULT_USER_AGENT = "QualefenUpdaterLib/1.0.0";

    /**
     * アプリ名を取得. metadataはリソースIDまたは文字列.
     * @param context
     * @return
     */
    public static String getAppName(final Context context) {

        final Bundle metaData = getMetaData(context);
        String appName = null;
        try {
            // The entry may hold either a string resource reference or a literal string. A
            // resource reference is read back as a non-zero int. For a literal string, getInt
            // finds a type mismatch and returns the default 0, so the string branch reads it
            // instead.
            final int resId = metaData.getInt(METADATA_MOPIUPLIB_APPNAME, 0);
            if (resId == 0) {
                appName = metaData.getString(METADATA_MOPIUPLIB_APPNAME);
            } else {
                appName =  context.getString(resId);
            }
        } catch (final Exception e) {
            // Reached when the resource lookup fails, for example an int that names no string
            // resource; the entry is then reread as a literal, which yields null if it isn't a
            // string.
            appName = metaData.getString(METADATA_MOPIUPLIB_APPNAME);
        }

        // Null when the entry is not declared at all, since getString on a missing key returns
        // null.
        return appName;
    }

    /**
     * AP Icon を取得.
     *
     * @param context
     * @return
     */
    public static int getAppIcon(final Context context) {
        final Bundle metaData = getMetaData(context);
        // 0 when no icon is declared; no default icon is supplied here.
        final int icon = metaData.getInt(METADATA_MOPIUPLIB_APPICON, 0);
        return icon;
    }

    /**
     * NotificationIdを取得.
     *
     * @param context
     * @return
     */
    public static int getNotificationId(final Context context) {
        final Bundle metaData = getMetaData(context);
        int notificationId = metaData.getInt(METADATA_MOPIUPLIB_NOTIFICATION_ID, 0);
        // An undeclared or zero id falls back to the icon resource id, so with neither entry
        // declared the result is 0.
        if (notificationId == 0) {
            notificationId = getAppIcon(context);
        }
        return notificationId;
    }

    /**
     * from other market flag ? true :
     * metadataがfalseの場合はDBの値を使用
     *
     * @return
     */
    public static boolean isFromOtherMarket(final Context ctx) {
        final Bundle metaData = getMetaData(ctx);
        // Only a true manifest value is final. False or a missing entry both defer to the value
        // stored through UpdaterInfoDao, so the database can turn the flag on but cannot override
        // a manifest true.
        boolean fromMarket = metaData.getBoolean(METADATA_MOPIUPLIB_FROM_OTHER_MARKET, false);
        if (fromMarket == false) {
            final UpdaterInfoDao dao = new UpdaterInfoDao(ctx);
            fromMarket = dao.get().fromMarket;
        }
        return fromMarket;
    }

    /**
     * AlarmInterval を取得.
     *
     * @param context
     * @return
     */
    public static long getAlarmInterval(final Context context) {
        final Bundle metaData = getMetaData(context);
        // The entry is read as an int and widened to long, so at most Integer.MAX_VALUE
        // milliseconds (about 24.8 days) can be declared.
        long interval = metaData.getInt(METADATA_MOPIUPLIB_ALARM_INTERVAL, 0);
        // Zero, negative or missing gives the default 12 * 60 * 60 * 1000 = 43,200,000 ms.
        if (interval < 1) {
            interval = DEFAULT_ALARM_INTERVAL;
        }
        return interval;
    }

    /**
     * CheckSuspendDuration を取得.
     *
     * @param context
     * @return
     */
    public static long getCheckSuspendDuration(final Context context) {
        final Bundle metaData = getMetaData(context);
        long duration = metaData.getInt(METADATA_MOPIUPLIB_CHECK_SUSPEND_DURATION, 0);
        // Same rule as the alarm interval: anything below 1, including a missing entry, becomes
        // 600,000 ms, i.e. 10 minutes.
        if (duration < 1) {
            duration = DEFAULT_CHECK_SUSPEND_DURATION;
        }
        return duration;
    }

    /**
     * DevMode ? true :
     *
     * @param context
     * @return
     */
    public static boolean isDevmode(final Context context) {
        final Bundle metaData = getMetaData(context);
        // A missing entry, or one not declared as a boolean, counts as false, which selects the
        // public URLs in the three URL getters.
        return metaData.getBoolean(METADATA_MOPIUPLIB_DEVMODE, false);
    }

    /**
     * Download Base Url を取得.
     *
     * @param context
     * @return
     */
    public static String getDownloadBaseUrl(final Context context) {
    	Gaia gaia = GaiaFactory.getGaia();
    	KeyManager keyManager = KeyManager._getInstance();
    	// The key manager is initialised on every call before its consumer key is read; none of
    	// the URL getters cache a result.
    	keyManager._init();
    		
		String logUrl = null;
    	
		// The stored key is hex-decoded and passed with the package name to
		// GaiaCipher._decryptByAES. This happens even when a public branch is taken later and the
		// result goes unused.
		String ckDecrypt = keyManager._goGetConsumerKey();
    	ckDecrypt = GaiaCipher._decryptByAES(context.getPackageName(), GaiaHex._decodeHex(ckDecrypt));
    	
    	String urlStr = null;
    	// The three platform checks are tried in order and only the first match applies; if none
    	// matches, urlStr stays null and null is returned. The first and third checks pick the
    	// same DEFAULT_ constants, the second picks the SGN_ ones.
    	if(GaiaUtil._isEntagPlatform(gaia)){
    		if(isDevmode(context)){
    			// Dev URLs carry the decrypted key as a final path segment. A key value k gives
    			// DEFAULT_DEV_DOWNLOAD_BASE_URL + k + "/", so a file name appended by the caller
    			// lands under that segment.
    			urlStr = DEFAULT_DEV_DOWNLOAD_BASE_URL + ckDecrypt + "/";
    			// consumer key is not written to the log
    			logUrl = DEFAULT_DEV_DOWNLOAD_BASE_URL;
    		} else {
    			// Public URLs are the base constant unchanged, with no key segment.
    			urlStr = DEFAULT_PUB_DOWNLOAD_BASE_URL;
    			logUrl = DEFAULT_PUB_DOWNLOAD_BASE_URL;
    		}
        	// Only the base URL is logged, at error level, on whichever branch ran.
        	GaiaLogUtil.e(logUrl);
    	} else if(GaiaUtil._isJibeEntagComPlatform(gaia)){
    		if(isDevmode(context)){
    			urlStr = SGN_DEV_DOWNLOAD_BASE_URL + ckDecrypt + "/";
        		logUrl = SGN_DEV_DOWNLOAD_BASE_URL;
    		} else {
    			urlStr = SGN_PUB_DOWNLOAD_BASE_URL;
        		logUrl = SGN_PUB_DOWNLOAD_BASE_URL;
    		}
        	GaiaLogUtil.e(logUrl);
    	} else if(GaiaUtil._isYamadaPlatform(gaia)){
    		if(isDevmode(context)){
    			urlStr = DEFAULT_DEV_DOWNLOAD_BASE_URL + ckDecrypt + "/";
    			logUrl = DEFAULT_DEV_DOWNLOAD_BASE_URL;
    		} else {
    			urlStr = DEFAULT_PUB_DOWNLOAD_BASE_URL;
    			logUrl = DEFAULT_PUB_DOWNLOAD_BASE_URL;
    		}
        	GaiaLogUtil.e(logUrl);
    	}
        return urlStr;
    }
    
    /**
     * Latest Version Code URL を取得.
     *
     * @param context
     * @return
     */
    public static String getLatestVersionCodeBaseUrl(final Context context) {
    	Gaia gaia = GaiaFactory.getGaia();
    	KeyManager keyManager = KeyManager._getInstance();
    	keyManager._init();
    		
		String logUrl = null;
    	
		String ckDecrypt = keyManager._goGetConsumerKey();
    	ckDecrypt = GaiaCipher._decryptByAES(context.getPackageName(), GaiaHex._decodeHex(ckDecrypt));
    	
    	String urlStr = null;
    	// Same selection as getDownloadBaseUrl: platform check order, the dev-mode key suffix, and
    	// null when no platform matches. Only the constant family differs.
    	if(GaiaUtil._isEntagPlatform(gaia)){
    		if(isDevmode(context)){
    			urlStr = DEFAULT_DEV_LATEST_VERSION_CODE_BASE_URL + ckDecrypt + "/";
    			// consumer key is not written to the log
    			logUrl = DEFAULT_DEV_LATEST_VERSION_CODE_BASE_URL;
    		} else {
    			urlStr = DEFAULT_PUB_LATEST_VERSION_CODE_BASE_URL;
    			logUrl = DEFAULT_PUB_LATEST_VERSION_CODE_BASE_URL;
    		}
        	GaiaLogUtil.e(logUrl);
    	} else if(GaiaUtil._isJibeEntagComPlatform(gaia)){
    		if(isDevmode(context)){
    			urlStr = SGN_DEV_LATEST_VERSION_CODE_BASE_URL + ckDecrypt + "/";
        		logUrl = SGN_DEV_LATEST_VERSION_CODE_BASE_URL;
    		} else {
    			urlStr = SGN_PUB_LATEST_VERSION_CODE_BASE_URL;
        		logUrl = SGN_PUB_LATEST_VERSION_CODE_BASE_URL;
    		}
        	GaiaLogUtil.e(logUrl);
    	} else if(GaiaUtil._isYamadaPlatform(gaia)){
    		if(isDevmode(context)){
    			urlStr = DEFAULT_DEV_LATEST_VERSION_CODE_BASE_URL + ckDecrypt + "/";
    			logUrl = DEFAULT_DEV_LATEST_VERSION_CODE_BASE_URL;
    		} else {
    			urlStr = DEFAULT_PUB_LATEST_VERSION_CODE_BASE_URL;
    			logUrl = DEFAULT_PUB_LATEST_VERSION_CODE_BASE_URL;
    		}
        	GaiaLogUtil.e(logUrl);
    	}
        return urlStr;
    }

    /**
     * Market Rejects Base Url を取得.
     *
     * @param context
     * @return
     */
    public static String getMarketRejectsBaseUrl(final Context context) {
    	Gaia gaia = GaiaFactory.getGaia();
    	KeyManager keyManager = KeyManager._getInstance();
    	keyManager._init();
    	
		String ckDecrypt = keyManager._goGetConsumerKey();
    	ckDecrypt = GaiaCipher._decryptByAES(context.getPackageName(), GaiaHex._decodeHex(ckDecrypt));
    	
    	String urlStr = null;
    	// Selection matches the other two URL getters, but nothing is logged on any branch.
    	if(GaiaUtil._isEntagPlatform(gaia)){
    		if(isDevmode(context)){
    			urlStr = DEFAULT_DEV_MARKET_REJECTS_BASE_URL + ckDecrypt + "/";
    		} else {
    			urlStr = DEFAULT_PUB_MARKET_REJECTS_BASE_URL;
    		}
    	} else if(GaiaUtil._isJibeEntagComPlatform(gaia)){
    		if(isDevmode(context)){
    			urlStr = SGN_DEV_MARKET_REJECTS_BASE_URL + ckDecrypt + "/";
    		} else {
    			urlStr = SGN_PUB_MARKET_REJECTS_BASE_URL;
    		}
    	} else if(GaiaUtil._isYamadaPlatform(gaia)){
    		if(isDevmode(context)){
    			urlStr = DEFAULT_DEV_MARKET_REJECTS_BASE_URL + ckDecrypt + "/";
    		} else {
    			urlStr = DEFAULT_PUB_MARKET_REJECTS_BASE_URL;
    		}
    	}
        return urlStr;
    }

    /**
     * コネクションタイムアウトを取得.
     *
     * @param context
     * @return
     */
    public static int getConnectionTimeout(final Context context) {
        final Bundle metaData = getMetaData(context);
        int connectionTimeout = metaData.getInt(METADATA_MOPIUPLIB_CONNECTION_TIMEOUT, 0);
        // A timeout below 1 ms, including a missing entry, falls back to 3000 ms; InstallUtils
        // passes this value to HttpConnectionParams.setConnectionTimeout.
        if (connectionTimeout < 1) {
            connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
        }
        return connectionTimeout;
    }

    /**
     * SOタイムアウトを取得.
     *
     * @param context
     * @return
     */
    public static int getSoTimeout(final Context context) {
        final Bundle metaData = getMetaData(context);
        int soTimeout = metaData.getInt(METADATA_MOPIUPLIB_SO_TIMEOUT, 0);
        // Same fallback as the connection timeout: below 1 becomes 3000 ms, used by InstallUtils
        // as the socket read timeout.
        if (soTimeout < 1) {
            soTimeout = DEFAULT_SO_TIMEOUT;
        }
        return soTimeout;
    }

    /**
     * User Agentを取得.
     *
     * @param context
     * @return
     */
    public static String getUserAgent(final Context context) {
         final Bundle metaData = getMetaData(context);
         final String userAgent;
         // Presence of the key decides, not its value: a declared entry whose value isn't a string
         // makes getString return null rather than the default.
         if (metaData.containsKey(METADATA_MOPIUPLIB_USER_AGENT)) {
             userAgent = metaData.getString(METADATA_MOPIUPLIB_USER_AGENT);
         } else {
             userAgent = DEFAULT_USER_AGENT;
         }
         return userAgent;
    }

    /**
     * config print.
     *
     * @param context
     * @return
     */
    public static String printConfig(final Context context) {
    	// Each line calls its getter afresh, so building the summary repeats three key decryptions
    	// and may read the database through isFromOtherMarket. The text opens and closes with a
    	// "---" line.
    	StringBuilder sb = new StringBuilder();
		sb.append("---");
		sb.append(String.format("\nisDevmode:%s", isDevmode(context)));
		sb.append(String.format("\ngetPackage:%s", context.getPackageName()));
		sb.append(String.format("\ngetVersionCode:%s", SystemUtils.getVersionCode(context)));
		sb.append(String.format("\ngetAppNamel:%s", getAppName(context)));
		sb.append(String.format("\ngetAppIcon:%s", getAppIcon(context)));
		sb.append(String.format("\ngetNotificationId:%s", getNotificationId(context)));
		sb.append(String.format("\nisFromOtherMarket:%s", isFromOtherMarket(context)));
		sb.append(String.format("\ngetAlarmInterval:%s", getAlarmInterval(context)));
		sb.append(String.format("\ngetCheckSuspendDuration:%s", getCheckSuspendDuration(context)));
		sb.append(String.format("\ngetDownloadBaseUrl:%s", getDownloadBaseUrl(context)));
		sb.append(String.format("\ngetLatestVersionCodeBaseUrl:%s", getLatestVersionCodeBaseUrl(context)));
		sb.append(String.format("\ngetMarketRejectsBaseUrl:%s", getMarketRejectsBaseUrl(context)));
		sb.append(String.format("\ngetConnectionTimeout:%s", getConnectionTimeout(context)));
		sb.append(String.format("\ngetSoTimeout:%s", getSoTimeout(context)));
		sb.append(String.format("\ngetUserAgent:%s", getUserAgent(context)));
		sb.append("\n---");
        return sb.toString();
    }

    /**
     * AndroidManifest.xml内の定義値を取得.
     *
     * @param context
     * @return
     */
    private static Bundle getMetaData(final Context context) {
        // Meta-data is taken from the UpdatePackageActivity declaration, not the application
        // element, so the entries must sit inside that activity's tag.
        final ActivityInfo activityInfo = getActivityInfo(context);
        // Without meta-data every getter falls back to its default.
        final Bundle metaData = activityInfo == null ? null : activityInfo.metaData;
        return metaData == null ? new Bundle() : metaData;
    }

    /**
     * AndroidManifest.xml内の情報を取得
     *
     * @param ctx
     * @return
     */
    private static ActivityInfo getActivityInfo(final Context ctx) {
        ActivityInfo actInfo = null;
        try {
            final PackageManager pm = ctx.getPackageManager();
            // GET_META_DATA is required for activityInfo.metaData to be filled. A manifest without
            // UpdatePackageActivity throws NameNotFoundException, which is turned into null below.
            actInfo = pm.getActivityInfo(
                        new ComponentName(ctx, UpdatePackageActivity.class),
                        PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            // 例外は無視
            return null;
        }
        return actInfo;
    }
}
