/*
 * Holds the base answer fields shared by every Raw type, all defaulting to empty strings.
 */
package com.dranomex.leader.cpm.communicator;

public class RawApiAnswer {
    public String RES = "";
    public String MESSAGE = "";
    public String ERR_CODE = "";
    public String TIME = "";
}
