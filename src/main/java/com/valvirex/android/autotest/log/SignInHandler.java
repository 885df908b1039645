/*
 * Signs in with the address, username and password from the SignInCommand, then polls AutoTest's
 * call state every 2 seconds, up to ten times, for the outcome. Like PlaceCallHandler, it blocks
 * the AutoTestThread looper while it polls.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;
import com.valvirex.android.autotest.command.SignInCommand;

public class SignInHandler  extends CmdHandler {

	public SignInHandler() {
		this.name = "signin";
	}
	
    @Override
    public void execute(int to, Command command, Handler responseHandler) {
    	 if (responseHandler == null) {
             L.e("AutoTestStub", "<SigninHandler>autoTestHandler is null!");
             return;
         }
    	 
    	 String result = "success ";
         SignInCommand cmd = (SignInCommand)command;
         String address = cmd.getAddress();
         String username = cmd.getUsername();
         String password = cmd.getPassword();
         
         try {
        	 // Cleared first so an earlier command's state cannot end the poll early.
        	 AutoTest.clearCallState();
        	 AutoTest.getInstance().login(address, username, password);
        	 
        	 int i = 0;
        	 // A state containing 'UserId' counts as success and is appended to the reply, as in
        	 // 'success <state>'. A state containing 'failed' gives failure, and ten checks with
        	 // neither also give failure.
        	 for (i=0; i<10; i++) {
        		 Thread.sleep(2000);
                 if (AutoTest.getCallState() != null && AutoTest.getCallState().contains("UserId")) {
                     result = "success " + AutoTest.getCallState();
                     break;
                 } else if (AutoTest.getCallState() != null && AutoTest.getCallState().contains("failed")) {
                     result = "failure";
                     break;
                 }
        	 }
        	 
        	 if (i >= 10) {
        	     result = "failure";
        	 }

                // Clears the state again after a normal finish so the sign-in text is not left
                // behind; this step is skipped when an exception was thrown.
                AutoTest.clearCallState();
        	 
         } catch (Exception ex) {
             result = "failure";
             ex.printStackTrace();
         }
         
         sendResult(to, result, responseHandler);
    }
}
