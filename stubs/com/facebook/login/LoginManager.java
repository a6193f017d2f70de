// Stand-in for the Facebook SDK (sign-in service): starts the sign-in screen for a result and reads
// the result intent (extras access_token and expires, or error) into success, cancel or error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final int REQUEST_CODE = 4031;
    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;
    private AccessToken currentToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Clears only this stub's field; the real logOut also clears the app-wide current access token
     * and profile.
     */
    public void logOut() {
        currentToken = null;
    }

    // Starts the sign-in screen asking for the given permissions
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> onResult(resultCode, data, callback));
    }

    private void onResult(int resultCode, Intent data, FacebookCallback callback) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            currentToken = new AccessToken(token, new Date(data.getLongExtra(EXTRA_EXPIRES, 0L)));
            callback.onSuccess(new LoginResult(currentToken));
        } else {
            callback.onError(new FacebookException(data == null ? "No sign-in result" : data.getStringExtra(EXTRA_ERROR)));
        }
    }
}
