// Stand-in for Google Sign-In (sign-in service): the sign-in intent carries the options.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<Void> signOut() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Completes at once with a null result, unlike Google Sign-In, which first signs the user
        // out.
        source.setResult(null);
        return source.getTask();
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("request_email", options.requestEmail)
                .putExtra("server_client_id", options.serverClientId);
    }
}
