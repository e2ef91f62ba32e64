/*
 * Login answer that adds SID and EMAIL to the base fields; the class is package-private.
 */
package com.dranomex.leader.cpm.communicator;

class RawAuth extends RawApiAnswer {
    public String SID;
    public String EMAIL;
}
