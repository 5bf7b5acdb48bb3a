/*
 * Stand-in for the Facebook SDK's link content: a link with its title, description and image.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent(Bundle parameters) {
        super(parameters);
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        public Builder setContentDescription(String contentDescription) {
            parameters.putString("description", contentDescription);
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            parameters.putString("title", contentTitle);
            return this;
        }

        /**
         * A null Uri throws NullPointerException in this stub, unlike the Facebook SDK, which just
         * stores it.
         */
        public Builder setImageUrl(Uri imageUrl) {
            parameters.putString("image_url", imageUrl.toString());
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            parameters.putString("link", contentUrl.toString());
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(parameters);
        }
    }
}
