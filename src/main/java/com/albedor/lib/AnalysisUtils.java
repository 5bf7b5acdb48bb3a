/*
 * Gives the game two ways to record an analytics event, and both pass a single flat event name to
 * FacebookHelper.logEvent.
 */
package com.albedor.lib;

/**
 * The game's analytics front. Every event reaches the app-events logger through FacebookHelper;
 * an event with a key and value is logged as "name_key_value".
 */
public class AnalysisUtils {

    public static void logEvent(String eventName) {
        FacebookHelper.logEvent(eventName);
    }

    public static void logEvent(String eventName, String key, String value) {
        FacebookHelper.logEvent(eventName + "_" + key + "_" + value);
    }
}
