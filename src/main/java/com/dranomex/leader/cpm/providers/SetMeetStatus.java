/*
 * Plain record of one meet status entry (id, internal meet id, status, message and a date check
 * held as a long), carried between SetMeetStatusProvider and its table.
 */
package com.dranomex.leader.cpm.providers;

public class SetMeetStatus {
    private long mId;
    /**
     * Starts at -1 until setInternalMeetId is called, so an unset meet link is stored as -1 rather
     * than 0.
     */
    private long mInternalMeetId = -1;
    private long mStatus;
    private String mMessage;
    private long mDateCheck;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getInternalMeetId() {
        return mInternalMeetId;
    }

    public void setInternalMeetId(long meetId) {
        mInternalMeetId = meetId;
    }

    public long getStatus() {
        return mStatus;
    }

    public void setStatus(long mStatus) {
        this.mStatus = mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public long getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(long mDateCheck) {
        this.mDateCheck = mDateCheck;
    }
}
