/*
 * Stand-in for the Facebook SDK's share content: the parameters handed to the share screen.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {

    private final Bundle parameters;

    ShareContent(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }
}
