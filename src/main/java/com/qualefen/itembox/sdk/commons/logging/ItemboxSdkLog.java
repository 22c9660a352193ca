/*
 * Sends SDK log messages to android.util.Log under one tag, and drops each one whose level is
 * above a shared static threshold. Levels are numbered from 1 for ERROR to 5 for VERBOSE, and a
 * message passes when its number is at most the threshold's. The threshold starts at ERROR, and
 * setItemboxSdkLoglevel switches it between DEBUG and ERROR for the whole process. The tag is
 * resolved once, at class initialization, from ItemboxSdkProperty. For each level, the shorter
 * overloads pass null for the missing class or throwable and end in a three-argument form that
 * builds the text with getMessageBody.
 */
package com.qualefen.itembox.sdk.commons.logging;

import android.util.Log;

import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;

/**
 * SDKのログ出力位置を一元管理するためにクラス化する
 * このクラスを介してロギングする
 */
public class ItemboxSdkLog {
	
    /**
     * Smaller numbers are more severe. isTargetLevel compares only these numbers, so the declared
     * order of the constants has no effect on filtering.
     */
    private enum LogLevel{
        ERROR(1), WARN(2), INFO(3), DEBUG(4),VERBOSE(5);

        /** ログだし時のレベル数値保持 */
        private int level;
        /** コンストラクタ */
        private LogLevel(int level) {
            this.level = level;
        }
        /** ログだし時のレベル数値提供 */
        public int getLevel(){
            return this.level;
        }
    }

    /** デフォルト出力LEVEL */
    private static final LogLevel DEFAULT_ITEMBOX_SDK_LOG_LEVEL = LogLevel.DEBUG;

    /** ITEMBOXのタグ(全体SDKの統一) */
    private static final String DEFAULT_ITEMBOX_SDK_TAG_NAME = "Itembox-SDK";
    
    /** ログレベル (ERROR until setItemboxSdkLoglevel is called) */
    private static LogLevel ITEMBOX_SDK_LOG_LEVEL = LogLevel.ERROR;

    /** ログのタグ */
    private static final String ITEMBOX_SDK_TAG = getItemboxSdkTagName();

    /**
     * Itembox SDKログの出力レベル設定
     *   ・developモードの場合、DEBUG以下のレベルのログ出力が可能
     *   ・本番モードの場合、ERROR のみ出力が可能
     * @param isDevelop
     */
    public static void setItemboxSdkLoglevel(boolean isDevelop){
        // Develop mode selects DEBUG(4), so VERBOSE(5) is still dropped; otherwise only ERROR(1)
        // passes. Until this is called only ERROR passes.
        if(isDevelop){
            //DEBUG：VERBOSE以外の出力が可能
            ITEMBOX_SDK_LOG_LEVEL = DEFAULT_ITEMBOX_SDK_LOG_LEVEL;
        }else{
            //ERROR：ERROR以外は出力しない
            ITEMBOX_SDK_LOG_LEVEL = LogLevel.ERROR;
        }
    }

    /**
     *ログのタグを取得する
     *   ・設定値が空の場合、既定タグが使用される
     * @return
     */
    private static String getItemboxSdkTagName() {
        String logTagName = ItemboxSdkProperty.getLoggingTagName();
        // A whitespace-only value counts as blank: "  " trims to length 0, so the default tag is
        // used. Any other value is returned untrimmed. This runs only once, because the static tag
        // field is set during class initialization.
        if(logTagName ==null || logTagName.trim().length() <=0 ){
            return DEFAULT_ITEMBOX_SDK_TAG_NAME;
        }
        return logTagName;
    }

    public static void info(String body){
        info(null,body);
    }
    public static void info(Class<?> clazz, String body){
        info(clazz, body, null);
    }
    public static void info(String body,Throwable t ){
        info(null,body,t);
    }
    public static void info(Class<?> clazz, String body,Throwable t){
        // INFO is 3, so it passes under DEBUG (3 <= 4) and is dropped under ERROR (3 > 1).
        if(isTargetLevel(LogLevel.INFO)){
            if(t == null){
                Log.i(ITEMBOX_SDK_TAG,getMessageBody(clazz, body));
            }else{
                Log.i(ITEMBOX_SDK_TAG,getMessageBody(clazz, body), t);
            }
        }
    }

    public static void error(String body){
        error(null,body);
    }
    public static void error(Class<?> clazz, String body){
        error(clazz, body,null);
    }
    public static void error(String body,Throwable t ){
        error(null,body,t);
    }
    public static void error(Class<?> clazz, String body,Throwable t){
        // This level has no isTargetLevel check, so errors are written at every threshold,
        // including before setItemboxSdkLoglevel runs.
        if(t == null){
            Log.e(ITEMBOX_SDK_TAG, getMessageBody(clazz, body));
        }else{
            Log.e(ITEMBOX_SDK_TAG, getMessageBody(clazz, body), t);
        }
    }

    public static void warn(String body){
        warn(null,body);
    }
    public static void warn(Class<?> clazz, String body){
        warn(clazz, body, null);
    }
    public static void warn(Throwable t ){
        if(isTargetLevel(LogLevel.WARN)){
            // Only the throwable is logged, with no message body and no class prefix.
            Log.w(ITEMBOX_SDK_TAG,t);
        }
    }
    public static void warn(String body, Throwable t){
        warn(null,body, t);
    }
    public static void warn(Class<?> clazz, String body,Throwable t){
        if(isTargetLevel(LogLevel.WARN)){
            if(t == null){
                Log.w(ITEMBOX_SDK_TAG, getMessageBody(clazz, body));
            }else{
                Log.w(ITEMBOX_SDK_TAG, getMessageBody(clazz, body), t);
            }
        }
    }

    public static void debug(String body){
        debug(null, body);
    }
    public static void debug(Class<?> clazz, String body){
        debug(clazz, body, null);
    }
    public static void debug(String body, Throwable t){
        debug(null, body, t);
    }
    public static void debug(Class<?> clazz, String body,Throwable t){
        if(isTargetLevel(LogLevel.DEBUG)){
            if(t == null){
                Log.d(ITEMBOX_SDK_TAG, getMessageBody(clazz, body));
            }else{
                Log.d(ITEMBOX_SDK_TAG, getMessageBody(clazz, body), t);
            }
        }
    }

    public static void verbose(String body){
        verbose(null, body);
    }
    public static void verbose(Class<?> clazz, String body){
        verbose(clazz, body, null);
    }
    public static void verbose(String body, Throwable t){
        verbose(null, body, t);
    }
    public static void verbose(Class<?> clazz, String body,Throwable t){
        if(isTargetLevel(LogLevel.VERBOSE)){
            if(t == null){
                Log.v(ITEMBOX_SDK_TAG, getMessageBody(clazz, body));
            }else{
                Log.v(ITEMBOX_SDK_TAG, getMessageBody(clazz, body), t);
            }
        }
    }

    /**
     *リクエストされたレベルの出力が可能か判定する
     * @param targetLogLevel
     * @return
     *   可能：true
     *   不可能：false
     */
    private static boolean isTargetLevel(LogLevel targetLogLevel){
        // Example with the threshold at DEBUG(4): WARN(2) gives 2 <= 4 and is written, while
        // VERBOSE(5) gives 5 > 4 and is dropped.
        return targetLogLevel.getLevel() <= ITEMBOX_SDK_LOG_LEVEL.getLevel();
    }

    /**
     * ログの内容を編集する
     * @param clazz
     * @param body
     * @return
     *    編集後のログ内容
     */
    private static String getMessageBody(Class<?> clazz, String body){
        // With both a class and a body the text is "com.example.Foo : message". A null class gives
        // just the body, and if both are null the result is an empty string, which is still
        // logged.
        final StringBuilder messageBody = new StringBuilder();
        if(clazz != null){
            messageBody.append(clazz.getName()).append(" : ");
        }
        if(body!= null){
            messageBody.append(body);
        }
        return messageBody.toString();
    }

}
