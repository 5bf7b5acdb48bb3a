/*
 * Stand-in for the Facebook SDK's callback: what a registered screen's answer is handed to.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
