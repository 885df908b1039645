package com.valvirex.android.activity.call;

import android.os.Bundle;

/**
 * Action codes are plain ints passed to onAction. The value, not the constant's name, is what a
 * listener receives, so codes must stay distinct. They are declared out of numeric order, with
 * gaps between 46, 101 and 200.
 */
public interface CallActionListener {

    int ACTION_23 = 23;
    int ACTION_24 = 24;
    int ACTION_25 = 25;
    int ACTION_26 = 26;
    int ACTION_27 = 27;
    int ACTION_28 = 28;
    int ACTION_29 = 29;
    int ACTION_30 = 30;
    int ACTION_31 = 31;
    int ACTION_32 = 32;
    int ACTION_33 = 33;
    int ACTION_34 = 34;
    int ACTION_35 = 35;
    int ACTION_36 = 36;
    int ACTION_37 = 37;
    int ACTION_38 = 38;
    int ACTION_39 = 39;
    int ACTION_40 = 40;
    int ACTION_41 = 41;
    int ACTION_42 = 42;
    int ACTION_43 = 43;
    int ACTION_44 = 44;
    int ACTION_45 = 45;
    int ACTION_46 = 46;
    int ACTION_101 = 101;
    int ACTION_102 = 102;
    int ACTION_103 = 103;
    int ACTION_104 = 104;
    int ACTION_105 = 105;
    int ACTION_106 = 106;
    int ACTION_107 = 107;

    int ACTION_200 = 200;
    int ACTION_201 = 201;
    int ACTION_202 = 202;
    int ACTION_203 = 203;
    int ACTION_204 = 204;
    int ACTION_205 = 205;
    int ACTION_206 = 206;
    int ACTION_207 = 207;
    int ACTION_208 = 208;
    int ACTION_209 = 209;
    int ACTION_210 = 210;
    int ACTION_211 = 211;
    int ACTION_212 = 212;
    int ACTION_213 = 213;
    int ACTION_214 = 214;
    int ACTION_0 = 0;
    int ACTION_1 = 1;
    int ACTION_2 = 2;
    int ACTION_3 = 3;
    int ACTION_4 = 4;
    int ACTION_5 = 5;
    int ACTION_6 = 6;
    int ACTION_7 = 7;
    int ACTION_8 = 8;
    int ACTION_9 = 9;
    int ACTION_10 = 10;
    int ACTION_11 = 11;
    int ACTION_12 = 12;
    int ACTION_13 = 13;
    int ACTION_14 = 14;
    int ACTION_15 = 15;
    int ACTION_16 = 16;
    int ACTION_17 = 17;
    int ACTION_18 = 18;
    int ACTION_19 = 19;
    int ACTION_20 = 20;
    int ACTION_21 = 21;
    int ACTION_22 = 22;

    /**
     * The bundle may be null. AddMore passes null with ACTION_204 and a bundle holding
     * "CALL_EVENT_ADDOTHER" with ACTION_200.
     */
    void onAction(int action,Bundle bundle);
}
