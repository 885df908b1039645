/*
 * Handles autoanswer by calling AutoTest.getInstance().enableVulture(), replying success, or
 * failure if the call throws. It sets no name, so the reply is tagged 'anonymous'.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;

public class AutoAnswerHandler  extends CmdHandler {

    @Override
    public void execute(int to, Command command, Handler responseHandler) {
        // With no response handler there is nowhere to reply, so nothing is executed.
        if (responseHandler == null) {
            L.e("<AutoAnswerHandler>autoTestHandler is null!");
            return;
        }

        String result = "success";
        try {
            AutoTest.getInstance().enableVulture();
        } catch(Exception ex) {
            ex.printStackTrace();
            result = "failure";
        }

        sendResult(to, result, responseHandler);
    }
}
