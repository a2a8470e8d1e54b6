// Stand-in for AppRater (org.codechimp.apprater): counts the app's launches and, once both the days and the
// launches since the first one (or since "Later") reach their limits, asks the user to rate the app in the store.
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
    private static final String PREFS = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW = "dontshowagain";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static boolean noThanksVisible;
    private static int daysUntilPrompt = 3;
    private static int launchesUntilPrompt = 7;

    private AppRater() {
    }

    /** Whether the dialog offers "No, thanks" (never ask again). */
    public static void setDontRemindButtonVisible(boolean visible) {
        noThanksVisible = visible;
    }

    /** Days after the first launch (or after "Later") before the user is asked. */
    public static void setNumDaysForRemindLater(int days) {
        daysUntilPrompt = days;
    }

    /** Launches (since the first one or since "Later") before the user is asked. */
    public static void setNumLaunchesForRemindLater(int launches) {
        launchesUntilPrompt = launches;
    }

    /** Counts one launch and asks for a rating when it is due. */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW, false)) {
            return;
        }
        long launches = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
        if (launches >= launchesUntilPrompt && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * DAY_MS) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW, true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no store app to open
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply();
                    }
                });
        if (noThanksVisible) {
            builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean(DONT_SHOW, true).apply();
                }
            });
        }
        builder.show();
    }
}
