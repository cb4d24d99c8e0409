/*
 * Static helpers that read facts about the running app and device through an Android Context: the
 * app label, the package info, a device id, a preferences file named after the app, whether
 * another package is installed, and the APK's build time. Only the device id keeps state between
 * calls, in a static field.
 */
package cc.lansatro.echbuy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cc.lansatro.echbuy.excetions.EmptyResponseException;

import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AndroidUtils {

    private static String /* Device ID */deviceIdentifier = null;

    /**
     * get application name
     *
     * @param context
     * @return
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * get application info
     *
     * @param context : the context you want to check .
     * @return application info
     */
    public static PackageInfo getInfo(Context context) {
        PackageManager m = context.getPackageManager();
        try {
            // Flag 0 asks for no extra details; the app's own package always exists, so the
            // NameNotFoundException branch is treated as impossible.
            return m.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(); // impossible
        }
    }

    /**
     * Get the current android device's ID;
     *
     * @param context
     * @return device ID
     */
    public synchronized static String getDeviceId(Context context) throws EmptyResponseException {
        // The class-wide lock means concurrent first callers do the lookup one at a time; an empty
        // stored id does not count as cached, so later calls try again.
        if (deviceIdentifier == null || "".equals(deviceIdentifier)) {
            deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The TelephonyManager id is tried only when ANDROID_ID comes back as an empty string.
            if ("".equals(deviceIdentifier)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                deviceIdentifier = tm.getDeviceId();
            }

            // If both sources give an empty string, EmptyResponseException is thrown and the empty
            // value stays in the field.
            if ("".equals(deviceIdentifier)) {
                throw new EmptyResponseException();
            }
        }

        return deviceIdentifier;
    }

    /**
     * get application preferences
     *
     * @param context
     * @return
     */

    public static android.content.SharedPreferences getPreferences(Context context, String default_name) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;

        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }

        // The file is named after the app label, and default_name is used only when the package
        // lookup fails, so a changed label reads a different file.
        final CharSequence applicationName =
                (ai != null) ? pm.getApplicationLabel(ai) : default_name;

        return context.getSharedPreferences((String) applicationName, Context.MODE_PRIVATE);
    }

    /**
     * check whether a package is installed
     *
     * @param packagename
     * @param context
     * @return
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;

        try {
            // A successful lookup means the package is installed; NameNotFoundException means it
            // is not.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * @param context caller context
     * @return When the apk has been built
     */
    public static Date getBuildTime(Context context) {
        Date date = null;

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            ZipFile zf = new ZipFile(applicationInfo.sourceDir);
            // The build time is the modification time stored for the classes.dex entry in the APK;
            // any failure, a missing entry included, leaves the result null.
            ZipEntry ze = zf.getEntry("classes.dex");
            zf.close();
            date = new Date(ze.getTime());
        } catch (Exception e) {

        }

        return date;
    }

}
