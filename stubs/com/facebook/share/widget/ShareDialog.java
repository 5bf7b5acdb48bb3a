/*
 * Stand-in for the Facebook SDK's share dialog. The share screen belongs to the Facebook app: it is
 * started for result with the content's parameters, and its answer reaches the callback registered
 * on the CallbackManager that the activity's results are handed to.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {

    public static final int REQUEST_CODE = 64101;
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for every content type in this stub, unlike the Facebook SDK, which checks
     * whether some dialog mode can show that type.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) ->
                CallbackManager.Impl.deliver(callback, resultCode, data, answer -> new Result(answer.getStringExtra(EXTRA_POST_ID))));
    }

    public void show(ShareContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtras(content.getParameters()), REQUEST_CODE);
    }

    public static final class Result {
        private final String postId;

        Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
