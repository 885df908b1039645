/*
 * Answers stoprecord by calling AutoTest.getInstance().rejectCall(), replying success, or failure
 * if the call throws.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;

public class StopRecordHandler  extends CmdHandler {
	
	/**
	 * Sets the name that becomes the command field of JSON replies; TCP replies drop it.
	 */
	public StopRecordHandler() {
		this.name = "stoprecord";
	}
	
    @Override
    public void execute(int to, Command command, Handler responseHandler) {
        if (responseHandler == null) {
            L.e("<StopRecordHandler>autoTestHandler is null!");
            return;
        }
        
        String result = "success";
        
        try {
        	AutoTest.getInstance().rejectCall();
        } catch (Exception ex) {
        	ex.printStackTrace();
        	result = "failure";
        }
        
        sendResult(to, result, responseHandler);
    }
    
    
}
