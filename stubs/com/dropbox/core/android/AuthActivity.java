// Stand-in for the Dropbox SDK android.AuthActivity: the sign-in screen. It links the one local account at once,
// keeps the new access token in result and closes. Declare it in the manifest.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {
    static final String EXTRA_APP_KEY = "dropbox.appKey";
    static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";

    /** The answer of the last sign-in, read by Auth.getOAuth2Token; null when there is none. */
    public static Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appKey = getIntent().getStringExtra(EXTRA_APP_KEY);
        if (appKey != null) {
            Intent answer = new Intent();
            answer.putExtra(EXTRA_ACCESS_TOKEN, "local." + UUID.randomUUID().toString().replace("-", ""));
            result = answer;
        }
        finish();
    }
}
