// Stand-in for android-update-checker's com.rampo.updatechecker.UpdateChecker: no app store is
// reachable here, so start() reports returnNetworkError(), unless a store version is set for a try
// (setStoreVersion). Then a version not newer than the installed versionName is returnUpToDate;
// a newer one is counted per version and reported as returnUpToDate until it has been found in the
// required number of checks, foundUpdateAndShowIt at that check, foundUpdateAndDontShowIt after.
package com.rampo.updatechecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class UpdateChecker {
    private static Activity activity;
    private static UpdateCheckerResult result;
    private static int successfulChecksRequired = 1;
    private static String storeVersion;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        UpdateChecker.activity = activity;
        UpdateChecker.result = result;
    }

    /** The version the store would offer, for a try; null (the default) means no store. */
    public static void setStoreVersion(String version) {
        storeVersion = version;
    }

    public static void setSuccessfulChecksRequired(int checks) {
        successfulChecksRequired = checks;
    }

    public static void start() {
        if (storeVersion == null) {
            result.returnNetworkError();
            return;
        }
        String installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            result.returnAppUnpublished();
            return;
        }
        if (compare(storeVersion, installed) <= 0) {
            result.returnUpToDate(storeVersion);
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("UpdateChecker", Context.MODE_PRIVATE);
        int checks = preferences.getInt(storeVersion, 0) + 1;
        preferences.edit().putInt(storeVersion, checks).commit();
        if (checks < successfulChecksRequired) {
            result.returnUpToDate(storeVersion);
        } else if (checks == successfulChecksRequired) {
            result.foundUpdateAndShowIt(storeVersion);
        } else {
            result.foundUpdateAndDontShowIt(storeVersion);
        }
    }

    /** Compares dotted versions part by part, by the digits of each part. */
    private static int compare(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = String.valueOf(other).split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            long part = i < parts.length ? number(parts[i]) : 0;
            long otherPart = i < otherParts.length ? number(otherParts[i]) : 0;
            if (part != otherPart) {
                return part < otherPart ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
