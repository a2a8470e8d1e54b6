// Stand-in for Firebase Auth FirebaseAuth: signs in the user a Google credential names, in this process only.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAuth {
    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;
    private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is told of the current state at once, and again at each sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        authStateListeners.add(listener);
        tell(listener);
    }

    private void tell(final AuthStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : authStateListeners) {
            tell(listener);
        }
    }

    /** Reads the account from the credential's id token; the task fails when the token names none. */
    public Task<Object> signInWithCredential(AuthCredential credential) {
        try {
            if (credential.idToken == null) {
                throw new IllegalArgumentException("The credential has no id token");
            }
            // Claims are read here with no signature or server check, and the access token is
            // unused; Firebase verifies the credential and assigns the uid on its servers.
            String json = new String(Base64.decode(credential.idToken, Base64.URL_SAFE), StandardCharsets.UTF_8);
            JSONObject claims = new JSONObject(json);
            String subject = claims.getString("sub");
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((credential.provider + ":" + subject).getBytes(StandardCharsets.UTF_8));
            String uid = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 28);
            FirebaseUser user = new FirebaseUser(uid);
            setCurrentUser(user);
            // The result is the FirebaseUser itself, not an AuthResult as Firebase gives.
            return Tasks.<Object>forResult(user);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
