/*
 * Answer for attaching to a meet: the entry id, which starts at -1, and the file.
 */
package com.dranomex.leader.cpm.communicator;

public class RawAddMeetExt extends RawApiAnswer {
    public int meet_ext_id = -1;
    public String file = "";
}
