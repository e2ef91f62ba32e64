/*
 * Common contract the service uses to run one backend command, given the intent that started it.
 */
package com.dranomex.leader.cpm.service;

import android.content.Context;
import android.content.Intent;

public interface CommandProcessor {
	void processCommand(Context context, Intent intent) throws Exception;
}
