/*
 * Integer codes for the actions a call screen can raise, plus one callback that receives a code
 * and an optional Bundle. Every constant here has a distinct value, so a switch on the code can
 * have one case per constant. The values form three bands: 0 to 46 for call control, recording,
 * muting, camera, far-end control and sharing; 101 to 107 for showing and hiding panels and
 * resuming; 200 to 214 for adding other parties and camera movement. Declaration order does not
 * follow numeric order, so only the value matters.
 */
package com.valvirex.android.activity.call;

import android.os.Bundle;

public interface CallActionListener {

    /**
     * The tilt-camera codes run from 20 to 24, but 20 to 22 are declared further down beside the
     * other low codes.
     */
    int ACTION_TILT_CAMERA_STEP_DOWN = 23;
    int ACTION_TILT_CAMERA_TURN_STOP = 24;
    int ACTION_SET_AUDIO_ONLY_MODE = 25;
    int ACTION_SET_SPEAKER_MODE = 26;
    int ACTION_START_SHARE_IMAGE = 27;
    int ACTION_NEXT_SHARE_IMAGE = 28;
    int ACTION_PREVIOUS_SHARE_IMAGE = 29;
    int ACTION_STOP_SHARE_IMAGE = 30;
    int ACTION_START_WHITEBOARD = 31;
    int ACTION_STOP_WHITEBOARD = 32;
    int ACTION_HANDUP = 33;
    int ACTION_FECC_ZOOM_IN = 34;
    int ACTION_FECC_ZOOM_OUT = 35;
    int ACTION_FECC_STEP_ZOOM_IN = 36;
    int ACTION_FECC_STEP_ZOOM_OUT = 37;
    int ACTION_FECC_ZOOM_TURN_STOP = 38;
    int ACTION_SHOW_DTMF = 39;
    int ACTION_SHOW_HOLD_MEETING = 40;
    int ACTION_REQUEST_SCREEN_SHARE = 41;
    int ACTION_STOP_SCREEN_SHARE = 42;
    int ACTION_43 = 43;
    int ACTION_CANCEL_SHARE = 44;
    int ACTION_SHOW_FACE_INFO = 45;
    int ACTION_HIDE_FACE_INFO = 46;
    /**
     * Second band, starting at 101 and leaving a gap after 46.
     */
    int ACTION_SHOW_STATISTICS = 101;
    int ACTION_HIDE_STATISTICS = 102;
    int ACTION_SHOW_ROSTER = 103;
    int ACTION_HIDE_ROSTER = 104;
    int ACTION_RESUME_CALL = 105;
    int ACTION_106 = 106;
    int ACTION_107 = 107;

    /**
     * Third band, starting at 200; ACTION_204 sits between the add-other codes and the move codes.
     */
    int ACTION_ADD_OTHER = 200;
    int ACTION_REJECT_OTHER_CALL = 201;
    int ACTION_ANSWER_OTHER_CALL = 202;
    int ACTION_CANCEL_ADD_OTHER = 203;
    int ACTION_204 = 204;
    int ACTION_MOVE_VERTICAL_STOP = 205;
    int ACTION_MOVE_HORIZONTAL_STOP = 206;
    int ACTION_MOVE_LEFT_TURN = 207;
    int ACTION_MOVE_LEFT_STEP = 208;
    int ACTION_MOVE_RIGHT_TURN = 209;
    int ACTION_MOVE_RIGHT_STEP = 210;
    int ACTION_MOVE_UP_TURN = 211;
    int ACTION_MOVE_UP_STEP = 212;
    int ACTION_MOVE_DOWN_TURN = 213;
    int ACTION_MOVE_DOWN_STEP = 214;
    /**
     * The lowest codes start at 0, so a zero action code means reject call.
     */
    int ACTION_REJECT_CALL = 0;
    int ACTION_ACCEPT_CALL = 1;
    int ACTION_CANCEL_CALL = 2;
    int ACTION_HANG_UP = 3;
    int ACTION_START_RECORDING = 4;
    int ACTION_STOP_RECORDING = 5;
    int ACTION_MUTE_AUDIO = 6;
    int ACTION_TAKE_SNAPSHOT = 7;
    int ACTION_SWITCH_CAMERA = 8;
    int ACTION_MUTE_VIDEO = 9;
    int ACTION_EXIT_CALL = 10;
    int ACTION_SWITCH_TO_AUDIO_VIDEO = 11;
    int ACTION_FECC_TURN_LEFT = 12;
    int ACTION_FECC_TURN_RIGHT = 13;
    int ACTION_FECC_TURN_STOP = 14;
    int ACTION_FECC_STEP_LEFT = 15;
    int ACTION_FECC_STEP_RIGHT = 16;
    int ACTION_17 = 17;
    int ACTION_ENABLE_VOICE = 18;
    int ACTION_SHOW_ADD_MORE = 19;
    int ACTION_TILT_CAMERA_TURN_UP = 20;
    int ACTION_TILT_CAMERA_TURN_DOWN = 21;
    int ACTION_TILT_CAMERA_STEP_UP = 22;

    /**
     * The bundle may be null. AddMore passes null with ACTION_204 and a bundle holding
     * "CALL_EVENT_ADDOTHER" with ACTION_ADD_OTHER.
     */
    void onAction(int action,Bundle bundle);
}
