/*
 * Subclasses do their work in execute and report through sendResult, which posts 'name result'
 * with the caller's route code in arg1.
 */
package com.valvirex.android.autotest.log;

import android.os.Handler;
import android.os.Message;

import com.valvirex.android.autotest.command.Command;

public abstract class CmdHandler {
    /**
     * Kept as 'anonymous' unless a subclass sets it. It is dropped from TCP replies and becomes
     * the command field of JSON replies.
     */
    protected String name = "anonymous";
    public abstract void execute(int to, Command command, Handler responseHandler);

    protected void sendResult(int to, String result, Handler responseHandler) {
        Message replyMsg = new Message();
        replyMsg.arg1 = to;
        replyMsg.obj = name + " " + result;
        responseHandler.sendMessage(replyMsg);
    }
}
