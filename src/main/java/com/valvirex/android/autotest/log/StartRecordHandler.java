/*
 * Answers startrecord by calling AutoTest.getInstance().answerCall() and replying failure when it
 * returns false. There is no try block here, so an exception from answerCall leaves execute
 * without sending a reply.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;

public class StartRecordHandler  extends CmdHandler {
	
	public StartRecordHandler() {
		this.name = "startrecord";
	}
	
    @Override
    public void execute(int to, Command command, Handler responseHandler) {
        if (responseHandler == null) {
            L.e("<StartRecordHandler>autoTestHandler is null!");
            return;
        }
        
        boolean ifSuccess = AutoTest.getInstance().answerCall();
        String result = "success";
        
        if (!ifSuccess) {
        	result = "failure";
        }

        sendResult(to, result, responseHandler);
    }
    
    
}
