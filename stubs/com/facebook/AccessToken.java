/*
 * Stand-in for the Facebook SDK's access token (the SDK is not served by any registry here). The
 * current token is the one the login screen's answer made current; LoginManager.logOut clears it.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * This only sets the field; the real SDK also caches the token and broadcasts the change to
     * AccessTokenTrackers.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " expires:" + expires.getTime() + "}";
    }
}
