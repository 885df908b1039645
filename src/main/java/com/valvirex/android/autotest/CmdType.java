/*
 * Lists automation command kinds: calls, recording, state, sign-in, answering, statistics, logs.
 */
package com.valvirex.android.autotest;

public enum CmdType {
    PLACE_CALL, HANGUP, UPGRADE, STARTRECORD, STOPRECORD, CHECKSTATE, SIGNIN, SIGNOUT, REG_SIP, AUTO_ANS, GET_STATISTICS, UPLOADLOG, CLEARLOG, GETERRORS, GETALARMS
}
