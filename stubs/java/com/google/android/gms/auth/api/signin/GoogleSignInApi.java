// Stand-in for Google sign-in. The sign-in intent asks for the account picker; no picker is here,
// so the host (a test, or the start's launcher) answers it with EXTRA_ACCOUNT_ID in the result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        return new GoogleSignInResult(id == null || id.isEmpty() ? null : new GoogleSignInAccount(id));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Clears nothing; the real call signs the account out.
        return new PendingResult<>(new Status());
    }
}
