/*
 * Answers clearlog with success without reading the command or calling other code; the reply
 * carries the default name 'anonymous'.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.command.Command;

public class ClearLogHandler  extends CmdHandler {
	private static final String TAG = "AUTO_TEST";
    @Override
    public void execute(int to, Command command, Handler responseHandler) {
        // A missing response handler only logs, and no reply is sent.
        if (responseHandler == null) {
            L.e(TAG, "<ClearLogHandler>autoTestHandler is null!");
            return;
        }

        String result = "success";

        sendResult(to, result, responseHandler);
    }
}
