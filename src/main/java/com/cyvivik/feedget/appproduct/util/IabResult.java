/*
 * Wraps a billing response code together with a readable message taken from
 * IabHelper.getResponseDesc. Only code 0 counts as success. responseToString maps each known code
 * to a constant name.
 */
package com.cyvivik.feedget.appproduct.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is basically a wrapper for a response code and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message is replaced by the description alone. Otherwise the description
        // is appended: new IabResult(1, "Purchase") gives "Purchase (response: " +
        // getResponseDesc(1) + ")".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        // Every non-zero code is a failure, including 1 (user canceled) and all the negative
        // codes.
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }

    /**
     * Unlike getMessage, this uses its own table and not IabHelper. Any code not listed, for
     * example 9 or -1011, gives "UNKNOW_ERROR".
     */
    public String responseToString() {
        String errorString;
        switch (mResponse) {
            case 3:
                errorString = "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE";
                break;
            case 5:
                errorString = "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR";
                break;
            case 6:
                errorString = "BILLING_RESPONSE_RESULT_ERROR";
                break;
            case 7:
                errorString = "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED";
                break;
            case 8:
                errorString = "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED";
                break;
            case 4:
                errorString = "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE";
                break;
            case 0:
                errorString = "BILLING_RESPONSE_RESULT_OK";
                break;
            case 1:
                errorString = "BILLING_RESPONSE_RESULT_USER_CANCELED";
                break;
            // The negative codes from -1000 to -1010 get IABHELPER names, while the non-negative
            // codes get BILLING_RESPONSE_RESULT names.
            case -1000:
                errorString = "IABHELPER_ERROR_BASE";
                break;
            case -1002:
                errorString = "IABHELPER_BAD_RESPONSE";
                break;
            case -1010:
                errorString = "IABHELPER_INVALID_CONSUMPTION";
                break;
            case -1007:
                errorString = "IABHELPER_MISSING_TOKEN";
                break;
            case -1001:
                errorString = "IABHELPER_REMOTE_EXCEPTION";
                break;
            case -1004:
                errorString = "IABHELPER_SEND_INTENT_FAILED";
                break;
            case -1009:
                errorString = "IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE";
                break;
            case -1008:
                errorString = "IABHELPER_UNKNOWN_ERROR";
                break;
            case -1006:
                errorString = "IABHELPER_UNKNOWN_PURCHASE_RESPONSE";
                break;
            case -1005:
                errorString = "IABHELPER_USER_CANCELLED";
                break;
            case -1003:
                errorString = "IABHELPER_VERIFICATION_FAILED";
                break;
            default:
                errorString = "UNKNOW_ERROR";
                break;
        }
        return errorString;
    }
}
