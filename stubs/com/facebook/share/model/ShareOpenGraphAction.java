/*
 * Stand-in for the Facebook SDK's open-graph action: its type and the objects it acts on.
 */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphAction {

    final Bundle properties;

    private ShareOpenGraphAction(Bundle properties) {
        this.properties = properties;
    }

    public static class Builder {
        private final Bundle properties = new Bundle();

        public Builder setActionType(String actionType) {
            properties.putString("og:type", actionType);
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            properties.putBundle(key, object.properties);
            return this;
        }

        /**
         * build() hands over the builder's own Bundle, so later builder calls still change it.
         */
        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(properties);
        }
    }
}
