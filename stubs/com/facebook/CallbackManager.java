/*
 * Stand-in for the Facebook SDK's callback manager. The Facebook app's screens (login, share, game
 * requests) answer through onActivityResult; each manager hands an answer to the callback that was
 * registered on it for that screen's request code, and to nothing else.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {

        /** The extra that carries an error text in a screen's answer. */
        public static final String EXTRA_ERROR = "error";

        public interface Receiver {
            void onResult(int resultCode, Intent data);
        }

        private final Map<Integer, Receiver> receivers = new HashMap<>();

        public void register(int requestCode, Receiver receiver) {
            receivers.put(requestCode, receiver);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only receivers on this manager are consulted; the real manager falls back to
            // callbacks registered statically for the request code.
            Receiver receiver = receivers.get(requestCode);
            if (receiver == null) {
                return false;
            }
            receiver.onResult(resultCode, data);
            return true;
        }

        /** An error extra gives onError, RESULT_OK with extras onSuccess, anything else onCancel. */
        public static <RESULT> void deliver(FacebookCallback<RESULT> callback, int resultCode, Intent data,
                                            Function<Intent, RESULT> result) {
            if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(result.apply(data));
            } else {
                callback.onCancel();
            }
        }
    }
}
