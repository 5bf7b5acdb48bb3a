/*
 * Stand-in for the Facebook SDK's error: the error text that a screen answered with.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
