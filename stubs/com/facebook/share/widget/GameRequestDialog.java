/*
 * Stand-in for the Facebook SDK's game-request dialog. The request screen belongs to the Facebook
 * app: it is started for result, and its answer (the request id and the recipients) reaches the
 * callback registered on the CallbackManager that the activity's results are handed to.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {

    public static final int REQUEST_CODE = 64102;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) ->
                CallbackManager.Impl.deliver(callback, resultCode, data, answer -> new Result(
                        answer.getStringExtra(EXTRA_REQUEST_ID), answer.getStringArrayListExtra(EXTRA_RECIPIENTS))));
    }

    /**
     * Throws ActivityNotFoundException when nothing handles the action, unlike the Facebook SDK,
     * which can fall back to a web dialog.
     */
    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(ACTION_GAME_REQUEST).putExtras(content.getParameters()), REQUEST_CODE);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
