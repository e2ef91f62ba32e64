/*
 * Creates the BackendCommunicatorApi instance callers use; each call returns a new one.
 */
package com.dranomex.leader.cpm.communicator;

public class CommunicatorFactory {

    public static BackendCommunicator createBackendCommunicator() {
        return new BackendCommunicatorApi();
    }
}
