/*
 * Helpers for a companion app identified by QUALEFEN_APL_PACKAGE. They check that it is installed
 * at a minimum version, recognise intents it sent, and decrypt a session ID it passes as a
 * byte-array extra. They also launch it through VIEW intents whose URIs are built from fixed base
 * URLs.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tellelio.gaia.android.sdk.util.CryptUtils;

public class QualefenUtils {
    public static final int QUALEFEN_APL_MIN_VERSION = 12;
    public static final String QUALEFEN_APL_PACKAGE = "jp.co.velmetia.sci.iai.apl.qualefen";
    private static final String URL_KICK_CREATE_SHORTCUT_BASE
        = "qualefen://M00001.qualefen.com/CreateExtAplShortcut";
    private static final String URL_KICK_CALLBACK_WITH_SESSION_BASE
        = "qualefen://M00001.qualefen.com/CallbackWithSession";
    public static final String EXTRA_IAI_FROM_M00001 = "jp.co.velmetia.sci.iai.IAI_FROM_M00001";

    /**
     * Mopitaアプリ存在確認処理
     *
     * @return 真偽値
     */
    public static boolean _existsQualefenApl(Context context) {
        // -1 stands for "not installed", and 12 <= -1 is false. So the method is true only for an
        // installed app whose versionCode is 12 or more.
        int ver = -1;
        try {
            ver = context.getPackageManager().getPackageInfo(QUALEFEN_APL_PACKAGE, PackageManager.GET_ACTIVITIES).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // Mopitaアプリが未インストールのケース
        }
        return QUALEFEN_APL_MIN_VERSION <= ver;
    }

    /**
     * Mopitaアプリから呼び出された場合、真と返す。
     *
     * @param intent
     * @return 真偽値
     */
    public static boolean _fromQualefenApl(android.content.Intent intent) {
        // True only when the extra is present and set to true. A missing extra, or one set to
        // false, gives false.
        return ( (intent.hasExtra(EXTRA_IAI_FROM_M00001) &&
                  intent.getBooleanExtra(EXTRA_IAI_FROM_M00001, false)) );
    }

    /**
     * IAIセッションIDの取得
     *
     * @return IAIで発行したセッションID
     * @see String
     */
    public static String _getIaiMtisess(Context context, 
    		                            Intent intent, String key, String iv) {
        // Returns null when the extra is missing. Otherwise the bytes are decrypted by CryptUtils
        // with the given key and IV, and its result is returned unchanged.
        byte[] encrypted_iai_mtisess
            = intent.getByteArrayExtra("jp.co.velmetia.sci.iai.IAI_MTISESS");
        String iai_mtisess = null;
        if (encrypted_iai_mtisess == null) return (iai_mtisess);

        iai_mtisess = CryptUtils._decrypt(encrypted_iai_mtisess, key, iv);

        return (iai_mtisess);
    }

    /**
     * コールバック呼び出し
     */
    public static void _kickCallbackWithSession(Context context, String apId, boolean withShortcut) {
        // Passes "-" as the resource ID segment, so the URI keeps its four path parts.
        _kickCallbackWithSession(context, apId, "-", withShortcut);
    }

    public static void _kickCallbackWithSession(Context context, String apId, String resId, boolean withShortcut) {
        // For apId "A01", resId "-" and withShortcut true, this gives the base URL followed by
        // "/A01/-/1/".
        String url = String.format("%s/%s/%s/%s/",
                                   URL_KICK_CALLBACK_WITH_SESSION_BASE,
                                   apId, resId, (withShortcut ? "1" : "0"));
        // If no app handles the URI, startActivity throws ActivityNotFoundException, which is not
        // caught here.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * ショートカット作成
     */
    @SuppressWarnings("unused")
    public void _kickCreateShortcut(Context context, String apId) {
        // For apId "A01", this gives the shortcut base URL followed by "/A01/".
        String url = String.format("%s/%s/", URL_KICK_CREATE_SHORTCUT_BASE, apId);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        context.startActivity(intent);
    }
}
