// Stand-in for Google sign-in GoogleSignInOptions: which account details a sign-in asks for
// (d = DEFAULT_SIGN_IN; Builder a(String) = requestIdToken, b() = requestEmail, c() = requestProfile).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN: the account id and basic profile. */
    public static final GoogleSignInOptions d = new GoogleSignInOptions(null, false, true);

    final String serverClientId;
    final boolean email;
    final boolean profile;

    private GoogleSignInOptions(String serverClientId, boolean email, boolean profile) {
        this.serverClientId = serverClientId;
        this.email = email;
        this.profile = profile;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean email;
        private boolean profile;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.email = options.email;
            this.profile = options.profile;
        }

        /** requestIdToken */
        public Builder a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** requestEmail */
        public Builder b() {
            this.email = true;
            return this;
        }

        /** requestProfile */
        public Builder c() {
            this.profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, email, profile);
        }
    }
}
