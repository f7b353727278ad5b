/* Stand-in for Google sign-in, a sign-in service. The sign-in screen's result carries the account
 * as extras EXTRA_ID and EXTRA_EMAIL; without them sign-in failed. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    /** GoogleSignInStatusCodes.SIGN_IN_FAILED */
    private static final int SIGN_IN_FAILED = 12500;

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_FAILED, "Sign-in failed"));
        }
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL)), null);
    }
}
