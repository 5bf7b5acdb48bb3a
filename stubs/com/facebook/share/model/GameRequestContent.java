/*
 * Stand-in for the Facebook SDK's game-request content: the request's title and message.
 */
package com.facebook.share.model;

import android.os.Bundle;

/**
 * Keeps the title and message only in a Bundle, unlike the SDK class, which has getters.
 */
public final class GameRequestContent {

    private final Bundle parameters;

    private GameRequestContent(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        public Builder setMessage(String message) {
            parameters.putString("message", message);
            return this;
        }

        public Builder setTitle(String title) {
            parameters.putString("title", title);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(parameters);
        }
    }
}
