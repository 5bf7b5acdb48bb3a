/*
 * Stand-in for the Facebook SDK's profile tracker: while started, it hears of each profile change.
 */
package com.facebook;

/**
 * Nothing is tracked until startTracking is called; the real constructor starts tracking by
 * itself.
 */
public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        Profile.trackers.add(this);
    }

    public void stopTracking() {
        Profile.trackers.remove(this);
    }
}
