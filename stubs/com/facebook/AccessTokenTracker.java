/*
 * Stand-in for the Facebook SDK's token tracker: FacebookHelper only declares a field of this type.
 */
package com.facebook;

/**
 * This is empty; the real tracker declares onCurrentAccessTokenChanged and tracks changes.
 */
public abstract class AccessTokenTracker {
}
