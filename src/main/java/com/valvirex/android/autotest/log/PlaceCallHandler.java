/*
 * Places a call to the PlaceCallCommand's device id, then polls AutoTest's call state to decide
 * the reply. The polling runs on the AutoTestThread looper, so other queued commands and replies
 * wait for it, for up to about 20 seconds.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;
import com.valvirex.android.autotest.command.PlaceCallCommand;

public class PlaceCallHandler extends CmdHandler {

    public PlaceCallHandler() {
        this.name = "placecall";
    }

    @Override
    public void execute(int to, Command command, Handler responseHandler) {
        if (responseHandler == null) {
            L.w("<PlaceCallHandler>autoTestHandler is null!");
            return;
        }

        String result = "success";

        try {
            // The cast relies on dispatchCommand attaching a PlaceCallCommand to every PLACE_CALL
            // message. A null deviceId throws at isEmpty, and the catch reports it as failure.
            PlaceCallCommand cmd = (PlaceCallCommand) command;
            String deviceID = cmd.getDeviceId();

            if (!deviceID.isEmpty()) {
                int i;
                // Cleared before dialing so a state left over from an earlier command is not read
                // as this call's outcome.
                AutoTest.clearCallState();
                AutoTest.getInstance().placeCall(deviceID);
                // poll the call state for up to 10 * 2 seconds
                for (i = 0; i < 10; i++) {
                    Thread.sleep(2000);
                    if (AutoTest.getCallState() != null) {
                        if (AutoTest.getCallState().contains("connected")) {
                            L.i("AutoTest.getAsycResponse() contains connected");
                            break;
                        } else if (AutoTest.getCallState().contains("failed")) {
                            result = "failure";
                            L.i("failure, AutoTest.getAsycResponse() contains failed");
                            break;
                        }
                    }
                }

                // i reaches 10 only when all ten checks ran without a break.
                if (i >= 10) {
                    result = "failure";
                    L.i("failure, i >= 10");
                }
            } else {
                result = "failure";
                L.i("failure, deviceID.isEmpty() == true");
            }

        } catch (Exception ex) {
            result = "failure";
            L.w("failure with Exception, ", ex);
        }
        L.i("result, " + result);
        sendResult(to, result, responseHandler);
    }
}
