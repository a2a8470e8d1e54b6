// Stand-in for Google sign-in's sign-in screen (SignInHubActivity): signs in the one local user at once and
// returns the account with the details the options asked for. The user is named by the system properties
// dictbox.signin.email and dictbox.signin.name (default: <user.name>@localhost). Declare it in the manifest.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SignInHubActivity extends Activity {
    private static final String EXTRA_CLIENT_ID = "signIn.serverClientId";
    private static final String EXTRA_EMAIL = "signIn.requestEmail";
    private static final String EXTRA_PROFILE = "signIn.requestProfile";

    public static void putOptions(Intent intent, String serverClientId, boolean email, boolean profile) {
        intent.putExtra(EXTRA_CLIENT_ID, serverClientId);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_PROFILE, profile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String email = System.getProperty("dictbox.signin.email", System.getProperty("user.name", "user") + "@localhost");
        String name = System.getProperty("dictbox.signin.name", email.substring(0, Math.max(0, email.indexOf('@'))));
        String id = accountId(email);
        String clientId = request.getStringExtra(EXTRA_CLIENT_ID);
        boolean wantsEmail = request.getBooleanExtra(EXTRA_EMAIL, false);
        boolean wantsProfile = request.getBooleanExtra(EXTRA_PROFILE, false);
        try {
            String idToken = clientId == null ? null : idToken(clientId, id, wantsEmail ? email : null, wantsProfile ? name : null);
            Intent data = new Intent();
            GoogleSignInApi.putAccount(data, id, idToken, wantsEmail ? email : null, wantsProfile ? name : null);
            setResult(RESULT_OK, data);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** A stable numeric account id made from the e-mail address. */
    private static String accountId(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.toLowerCase().getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, Arrays.copyOf(digest, 9)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An unsigned token naming the account for the given client, which Firebase Auth's stand-in reads. */
    private static String idToken(String clientId, String id, String email, String name) throws JSONException {
        JSONObject claims = new JSONObject();
        claims.put("iss", "local");
        claims.put("aud", clientId);
        claims.put("sub", id);
        if (email != null) {
            claims.put("email", email);
        }
        if (name != null) {
            claims.put("name", name);
        }
        return Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
