package com.dranomex.leader.cpm.providers;

/**
 * One pending message to support, stored in the support_request table.
 */
public class AddMessage {
    private int mId;
    private String mMessage;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
