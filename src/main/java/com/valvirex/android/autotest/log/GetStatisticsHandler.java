/*
 * Answers getstatistics with an empty result. Because sendResult adds a space after the name, the
 * reply is 'anonymous ' and the JSON result field is empty.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.command.Command;

public class GetStatisticsHandler  extends CmdHandler {
	private static final String TAG = "AUTO_TEST";
    public void execute(int to, Command command, Handler responseHandler) {
        if (responseHandler == null) {
            L.e(TAG,"<GetStatisticsHandler>autoTestHandler is null!");
            return;
        }

        String result = "";
        sendResult(to, result, responseHandler);
    }
}
