// Stand-in for Google Sign-In (sign-in service): the sign-in screen's result intent is read into a
// Task that holds the account (extra id_token), or fails with ApiException when it holds none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignIn {
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The activity is ignored here; the real getClient builds the client for that activity.
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken != null) {
            source.setResult(new GoogleSignInAccount(idToken));
        } else {
            source.setException(new ApiException(new Status(SIGN_IN_CANCELLED, null)));
        }
        return source.getTask();
    }
}
