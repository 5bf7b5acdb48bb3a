/*
 * Stand-in for the Facebook SDK's login manager. The login screen belongs to the Facebook app: it is
 * started for result, and its answer (RESULT_OK with the token, user id, expiry and name extras)
 * makes the token current, is reported as a LoginResult, then makes the user's Profile current, as
 * the real SDK's profile fetch does after the login.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {

    /**
     * The real SDK takes the login request code from its configurable request-code offset, not
     * from a fixed constant.
     */
    public static final int REQUEST_CODE = 64100;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_NAME = "name";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra(CallbackManager.Impl.EXTRA_ERROR)) {
                callback.onError(new FacebookAuthorizationException(data.getStringExtra(CallbackManager.Impl.EXTRA_ERROR)));
            } else {
                CallbackManager.Impl.deliver(callback, resultCode, data, this::loggedIn);
            }
        });
    }

    private LoginResult loggedIn(Intent data) {
        final String userId = data.getStringExtra(EXTRA_USER_ID);
        final String name = data.getStringExtra(EXTRA_NAME);
        AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId,
                new Date(data.getLongExtra(EXTRA_EXPIRES, 0)));
        AccessToken.setCurrentAccessToken(accessToken);
        new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(new Profile(userId, name)));
        return new LoginResult(accessToken);
    }

    /**
     * Permissions are not checked; the real manager throws FacebookException when a publish
     * permission is passed here, and logInWithPublishPermissions throws for a read permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
