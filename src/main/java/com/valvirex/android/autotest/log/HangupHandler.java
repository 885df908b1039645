/*
 * Answers hangup by calling AutoTest.getInstance().hangUp(), replying success, or failure if the
 * call throws.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;

public class HangupHandler  extends CmdHandler {
	private static final String TAG = "AUTO_TEST";
	
	/**
	 * Sets the name that becomes the command field of JSON replies.
	 */
	public HangupHandler() {
		this.name = "hangup";
	}
	
    @Override
    public void execute(int to, Command command, Handler responseHandler) {
        if (responseHandler == null) {
            L.e(TAG, "<HangupHandler>autoTestHandler is null!");
            return;
        }
        
        String result = "success";
        try {
        	AutoTest.getInstance().hangUp();
        } catch (Exception ex) {
        	ex.printStackTrace();
        	result = "failure";
        }

        sendResult(to, result, responseHandler);
    }
}
