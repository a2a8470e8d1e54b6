// Stand-in for the Dropbox SDK android.Auth: starts the sign-in screen and reads the token it left.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts sign-in without the SDK's check that the manifest declares the app key's scheme.
 */
public class Auth {
    private Auth() {
    }

    public static void startOAuth2Authentication(Context context, String appKey) {
        if (appKey == null) {
            throw new IllegalArgumentException("'appKey' can't be null");
        }
        AuthActivity.result = null;
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(AuthActivity.EXTRA_APP_KEY, appKey);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getOAuth2Token() {
        Intent data = AuthActivity.result;
        return data == null ? null : data.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN);
    }
}
