/*
 * Answers geterrors with the trimmed text from AutoTest.getNoRemoteMessages(), or 'no error' when
 * that text is null or empty; any exception turns the reply into 'failure'.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;

public class GetErrorsHandler  extends CmdHandler {
	private static final String TAG = "AUTO_TEST";
    public void execute(int to, Command command, Handler responseHandler) {
        if (responseHandler == null) {
            L.e(TAG,"<GetErrorsHandler>autoTestHandler is null!");
            return;
        }

        String result;
        try {
        	result = AutoTest.getNoRemoteMessages();
        	if (result == null || result.length() == 0) {
        		result = "no error";
        	} else {
        		result = result.trim();
        	}
        	// Called only after a successful read, including an empty one; skipped when the read
        	// throws.
        	AutoTest.clearNoRemoteMessages();
        } catch(Exception ex) {
            ex.printStackTrace();
            result = "failure";
        }

        sendResult(to, result, responseHandler);
    }

}
