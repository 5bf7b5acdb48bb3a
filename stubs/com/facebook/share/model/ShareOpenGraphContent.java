/*
 * Stand-in for the Facebook SDK's open-graph content: an action and the property to preview.
 */
package com.facebook.share.model;

import android.os.Bundle;

/**
 * Keeps the action and preview name only in a Bundle, unlike the SDK class, which has getters.
 */
public final class ShareOpenGraphContent extends ShareContent {

    private ShareOpenGraphContent(Bundle parameters) {
        super(parameters);
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        public Builder setPreviewPropertyName(String previewPropertyName) {
            parameters.putString("preview_property_name", previewPropertyName);
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            parameters.putBundle("action", action.properties);
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(parameters);
        }
    }
}
