/*
 * Answers signout by calling AutoTest.getInstance().logout(), replying success, or failure if the
 * call throws. It sets no name, so the reply is tagged 'anonymous'.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;

public class SignOutHandler  extends CmdHandler {
    @Override
    public void execute(int to, Command command, Handler responseHandler) {
        // Returns before logging out, so this command produces no reply.
        if (responseHandler == null) {
            L.e("AutoTestStub", "<SignoutHandler>autoTestHandler is null!");
            return;
        }

        String result = "success";
        try {
            AutoTest.getInstance().logout();
        } catch(Exception ex) {
            ex.printStackTrace();
            result = "failure";
        }

        sendResult(to, result, responseHandler);
    }
}
