/*
 * Installs an APK through a PackageInstaller session. The steps run in order: create a session,
 * copy the file's bytes into it, then commit it. The outcome comes later as a broadcast with
 * Constant.ACTION_INSTALL_RESULT sent to this app, not as a return value.
 */
package com.zalterix.appstore.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalterix.appstore.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageManagerSilentInstall {

    private static final String TAG = "PackageManagerSilentInstall";

    public static void install(Context context, String apkPath, PackageManager packageManager) {
        PackageInstaller installer = packageManager.getPackageInstaller();
        File apk = new File(apkPath);
        try {
            // MODE_FULL_INSTALL means the session carries the whole package, not a split.
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                byte[] buffer = new byte[8192];
                for (int len; (len = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, len);
                }
            }
            // setPackage limits the result broadcast to this app's own receivers.
            Intent intent = new Intent(Constant.ACTION_INSTALL_RESULT).setPackage(context.getPackageName());
            // Using sessionId as the request code gives each session its own PendingIntent.
            // FLAG_MUTABLE lets the installer add its status extras to the intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_MUTABLE);
            session.commit(pendingIntent.getIntentSender());
            session.close();
        } catch (IOException e) {
            Log.e(TAG, "install: " + apkPath, e);
        }
    }
}
