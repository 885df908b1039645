/*
 * Answers upgrade by calling AutoTest.getInstance().upgradeCall(), replying success, or failure if
 * the call throws. It sets no name, so the reply is tagged 'anonymous'.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;

public class UpgradeHandler  extends CmdHandler {
    @Override
    public void execute(int to, Command command, Handler responseHandler) {
        if (responseHandler == null) {
            L.e("<UpgradeHandler>autoTestHandler is null!");
            return;
        }
        
        String result = "success";
        
        try {
        	AutoTest.getInstance().upgradeCall();
        } catch (Exception ex) {
        	ex.printStackTrace();
        	result = "failure";
        }

        sendResult(to, result, responseHandler);
    }
}
