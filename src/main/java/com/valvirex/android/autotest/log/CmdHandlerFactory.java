/*
 * Maps a Message's what value to a new CmdHandler by testing the CmdType hash codes that
 * dispatchCommand stores, in a fixed order where the first match wins.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Message;

import com.valvirex.android.autotest.CmdType;

public class CmdHandlerFactory {
    private static final String TAG = "AutoTestStub";

    /**
     * Returns a fresh instance on every call, so no handler keeps state from one command to the
     * next. An unmatched what is logged and gives null; commandHandler then skips execution and no
     * reply is sent on either route. Adding a command means adding the same CmdType key both here
     * and in dispatchCommand.
     */
    public static CmdHandler createHandler(Message msg) {
        if (msg.what == CmdType.PLACE_CALL.hashCode()) {
            return new PlaceCallHandler();
        }

        if (msg.what == CmdType.HANGUP.hashCode()) {
            return new HangupHandler();
        }

        if (msg.what == CmdType.UPGRADE.hashCode()) {
            return new UpgradeHandler();
        }

        if (msg.what == CmdType.STARTRECORD.hashCode()) {
            return new StartRecordHandler();
        }

        if (msg.what == CmdType.STOPRECORD.hashCode()) {
            return new StopRecordHandler();
        }

        if (msg.what == CmdType.CHECKSTATE.hashCode()) {
            return new CheckStateHandler();
        }

        if (msg.what == CmdType.SIGNIN.hashCode()) {
            return new SignInHandler();
        }

        if (msg.what == CmdType.SIGNOUT.hashCode()) {
            return new SignOutHandler();
        }

        if (msg.what == CmdType.AUTO_ANS.hashCode()) {
            return new AutoAnswerHandler();
        }
        if (msg.what == CmdType.CLEARLOG.hashCode()) {
            return new ClearLogHandler();
        }
        if (msg.what == CmdType.UPLOADLOG.hashCode()) {
            return new UploadLogHandler();
        }
        if (msg.what == CmdType.GETERRORS.hashCode()) {
            return new GetErrorsHandler();
        }
        if (msg.what == CmdType.GETALARMS.hashCode()) {
            return new GetAlarmsHandler();
        }
        if (msg.what == CmdType.GET_STATISTICS.hashCode()) {
            return new GetStatisticsHandler();
        }

        // Reached only when none of the fourteen CmdType values match.
        L.e(TAG, "<CmdHandlerFactory>unknown msg what.");
        return null;
    }
}
