/*
 * Add-meet answer; MEET_ID starts at -1 until a parsed value replaces it.
 */
package com.dranomex.leader.cpm.communicator;

public class RawAddMeet extends RawApiAnswer {

    public long MEET_ID = -1;
}
