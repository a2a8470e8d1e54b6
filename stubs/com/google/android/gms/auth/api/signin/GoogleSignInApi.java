// Stand-in for Google sign-in GoogleSignInApi: starts the local sign-in screen and reads its answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    /** Status code of a sign-in that ended without an account. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("The client was not built with Auth.GOOGLE_SIGN_IN_API");
        }
        Intent intent = new Intent(client.getContext(), SignInHubActivity.class);
        SignInHubActivity.putOptions(intent, options.serverClientId, options.email, options.profile);
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.readFrom(data);
        if (account == null) {
            return new GoogleSignInResult(new Status(SIGN_IN_CANCELLED, "Sign-in ended without an account"), null);
        }
        return new GoogleSignInResult(new Status(Status.SUCCESS_CODE), account);
    }

    /** The local account stays on the device; the client simply holds no signed-in user. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(Status.SUCCESS_CODE));
    }

    /** Used by the sign-in screen to hand its account back in the result intent. */
    public static void putAccount(Intent data, String id, String idToken, String email, String displayName) {
        new GoogleSignInAccount(id, idToken, email, displayName).writeTo(data);
    }
}
