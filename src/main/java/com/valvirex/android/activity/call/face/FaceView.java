/*
 * A white text label showing one participant's id; it also remembers whether that participant is
 * in the main cell, so the layout can place it.
 */
package com.valvirex.android.activity.call.face;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.valvirex.shared.face.AIParam;

/**
 * The face data of one participant, shown over the video.
 */
public class FaceView extends TextView {

    private boolean main;

    public FaceView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
    }

    public void setAiParam(AIParam aiParam, boolean main) {
        this.main = main;
        setText(String.valueOf(aiParam.getParticipantId()));
    }

    public boolean isMain() {
        return main;
    }
}
