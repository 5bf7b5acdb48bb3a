/*
 * Stand-in for the billing helper's result: the store's response code (0 is success) and a message.
 */
package com.android.trivialdrivesample.util;

public class IabResult {

    private final int response;
    private final String message;

    /**
     * The message is kept as given; the real class appends the response description to it.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
