/*
 * Returns the versionName of an installed package, or "" when no package has that name.
 */
package com.zalterix.appstore.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtils {

    public static String getAppVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
