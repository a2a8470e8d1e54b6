/*
 * Static helpers for runtime permissions. One checks a set of permissions and asks the system only
 * for those not yet granted. The other reads the result that later reaches the activity under the
 * same request code.
 */
package com.dalvifen.dictbox.model;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtil {
    public static boolean requestMissingPermissions(Activity activity, int requestCode, String... permissions) {
        // returns true if the activity already has all requested permissions; otherwise collects the
        // permissions not yet granted and requests them.
        ArrayList<String> missing = new ArrayList<>();
        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            boolean perm = (ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED);
            hasAllPermissions &= perm;
            // Each denied permission is collected, so the dialog asks only for those. When no
            // permissions are passed, the loop does nothing and true is returned.
            if (!perm) {
                missing.add(permission);
            }
        }

        if (!hasAllPermissions) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * Looks only at the first grant result, so when several permissions were requested together
     * the others are ignored. An empty array counts as not granted.
     */
    public static boolean isPermissionGranted(int requestCode,int expectedCode, int[] grantResults) {
        return (requestCode == expectedCode
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
