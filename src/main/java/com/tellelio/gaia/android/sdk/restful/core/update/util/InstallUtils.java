/*
 * Downloads the update APK into the app's files directory under TEMP_FILENAME and hands it to the
 * system package installer. downloadApk(Context) must run first. It deletes any earlier file,
 * fetches the Configs download base URL plus the package name and ".apk", and streams the body to
 * the temp file. It then discards the file unless its package name and signing certificates match
 * the installed app. installApk repeats that check on the same path before firing an ACTION_VIEW
 * intent, so an APK that fails verification is never offered for install.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.qualefen.itembox.sdk.commons.SystemUtils;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A class for utilizing update.
 * 
 */
public class InstallUtils {
    
    /**
     * Name of the single temp file in the files directory. Download, verification, install and
     * removal all address the APK through it, so only one downloaded APK exists at a time.
     */
    public static final String TEMP_FILENAME = "herpestidae";
    private static final int BUFFER_SIZE = 4096;
    
    /**
     * Install apk file.
     * 
     * @param context
     */
    public static void installApk(Context context) {
        GaiaLogUtil.d("start install");
        String apkPath = getInstallApkFileName(context, TEMP_FILENAME);
        // The check is repeated here so a file that is absent or no longer matches is never
        // installed; a missing file makes getPackageArchiveInfo give null and the method returns
        // silently.
        if (!isSignedAsThisPackage(context, apkPath)) {
            GaiaLogUtil.d("apk signature does not match installed package");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-Activity context such as a service or
        // receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
            Uri.fromFile(new File(apkPath)),
            "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    /**
     * Download apk file.
     * 
     * @param context
     */
    public static boolean downloadApk(Context context) throws NotOnlineException {
        // 一旦tempファイルを削除
        removeTempFile(context);
        
        // Deleting the temp file first means a failed or rejected download leaves no APK from an
        // earlier run. The URL is base + package name + ".apk"; for example, base B and package
        // com.example.app give B + "com.example.app.apk".
        String downloadUrl = Configs.getDownloadBaseUrl(context);
        String downloadFile = getApkFileName(context);
        int connectionTimeout = Configs.getConnectionTimeout(context);
        int soTimeout = Configs.getSoTimeout(context);
        
        boolean downloaded = downloadApk(context, downloadUrl + downloadFile, TEMP_FILENAME, connectionTimeout, soTimeout);
        // Verification runs only after a successful write. A rejected file is deleted so
        // installApk can't pick it up, and false is returned; true means both downloaded and
        // verified.
        if (downloaded && !isSignedAsThisPackage(context, getInstallApkFileName(context, TEMP_FILENAME))) {
            GaiaLogUtil.d("apk signature does not match installed package");
            removeTempFile(context);
            return false;
        }
        return downloaded;
    }
    
    /**
     * Checks that the apk file has this app's package name and signing certificates.
     * 
     * @param context
     * @param apkPath
     * @return true if package name and signatures match the installed app
     */
    private static boolean isSignedAsThisPackage(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // A file that doesn't parse as a package, or names another package, fails before the
            // installed certificates are read.
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Empty certificate arrays on either side count as a mismatch, so two empty sets never
            // compare equal.
            if (archive.signatures == null || archive.signatures.length == 0
                || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Certificates are compared as sets, so order and duplicates don't matter: archive [A,
            // B] against installed [B, A] matches, but [A] against [A, B] doesn't.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any exception, such as NameNotFoundException for the installed package, counts as
            // not matching.
            GaiaLogUtil.d("signature check failed " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Remove temp. file.
     * 
     * @param context
     */
    public static void removeTempFile(Context context) {
        context.deleteFile(TEMP_FILENAME);
    }
    
    /**
     * Downloads apk, and store it.
     * 
     * @param context
     * @param downloadUrl
     * @param tmpFileName
     */
    private static boolean downloadApk(
        final Context context,
        final String downloadUrl,
        final String tmpFileName,
        final int connectionTimeout,
        final int soTimeout
    ) throws NotOnlineException {
        
        GaiaLogUtil.d(String.format("start download: url [%s], tempFileName [%s]",
            downloadUrl,
            tmpFileName));
        
        // Being offline throws NotOnlineException before any client is created, which callers can
        // tell apart from a non-200 response returning false.
        if (!SystemUtils.isOnline(context)) {
            GaiaLogUtil.d("not online");
            throw new NotOnlineException();
        }
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpParams params = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        params.setParameter(CoreProtocolPNames.USER_AGENT, Configs.getUserAgent(context));
        HttpGet request = new HttpGet(downloadUrl);
        HttpResponse response;
        try {
            response = httpclient.execute(request);
            // Any status other than 200 returns false without touching the temp file; the outer
            // finally still shuts down the connection manager.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                GaiaLogUtil.d("" + response.getStatusLine().getStatusCode());
                return false;
            }
            FileOutputStream outStream = null;
            InputStream inputStream = null;
            try {
                // 前回のファイルは消す
                context.deleteFile(tmpFileName);
                
                // The file is recreated on each download. openFileOutput places it in the files
                // directory, the same place getInstallApkFileName resolves.
                outStream = context.openFileOutput(tmpFileName, Context.MODE_WORLD_READABLE);
                inputStream = response.getEntity().getContent();
                
                byte[] buffer = new byte[BUFFER_SIZE];
                int readCount = 0;
                int totalLen = 0;
                // Copies the body in 4096-byte chunks; totalLen only feeds the size log line.
                while ((readCount = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, readCount);
                    totalLen += readCount;
                    try {
                        // sleep(0) throws InterruptedException when the thread's interrupt flag is
                        // set, turning an interrupt into a false return; the finally blocks still
                        // close both streams.
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        GaiaLogUtil.d("interrupted");
                        return false;
                    }
                }
                GaiaLogUtil.d("Size [" + totalLen + "](" + response.getStatusLine() + ")");
            } finally {
                // Flush and close failures are swallowed so they can't replace the method's
                // result.
                if (outStream != null) {
                    try {
                        outStream.flush();
                        outStream.close();
                    } catch (Exception ex) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return true;
        } catch (Exception e) {
            GaiaLogUtil.e(InstallUtils.class.getSimpleName(), "Error " + e.getMessage());
            // Any exception from executing the request or copying the body, including timeouts,
            // surfaces as NotOnlineException wrapping the cause.
            throw new NotOnlineException(e);
        } finally {
            // Runs on every exit path, releasing the connections of the client created for this
            // call.
            httpclient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Returns apk file name (unique name).
     * 
     * @param context
     * @return apk file name
     */
    private static String getApkFileName(Context context) {
        return context.getPackageName() + ".apk";
    }
    
    /**
     * Returns install apk file name.
     * 
     * @param context
     * @param tempFile
     * @return
     */
    private static String getInstallApkFileName(Context context, String tempFile) {
        // where openFileOutput wrote it (the app's files directory)
        return context.getFileStreamPath(tempFile).getPath();
    }
    
}
