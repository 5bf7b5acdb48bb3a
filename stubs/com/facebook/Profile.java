/*
 * Stand-in for the Facebook SDK's profile. The login screen's answer makes one current after the
 * login has been reported, as the real SDK's fetch does; started ProfileTrackers hear of each change.
 */
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Profile {

    private static Profile currentProfile;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        // Profiles are compared by identity; the real SDK compares them by their fields, so an
        // equal new profile gives no notice there.
        if (oldProfile != profile) {
            for (ProfileTracker tracker : new ArrayList<>(trackers)) {
                tracker.onCurrentProfileChanged(oldProfile, profile);
            }
        }
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(GraphRequest.graphUrl() + "/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
