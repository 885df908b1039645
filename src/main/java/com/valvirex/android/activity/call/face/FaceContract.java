package com.valvirex.android.activity.call.face;

import android.app.Activity;

import com.valvirex.android.activity.base.PresenterView;
import com.valvirex.shared.face.AIParam;

import java.util.List;

/**
 * Pairs the call screen with the presenter of the face data that the engine reports in a call:
 * the presenter keeps one FaceView per participant and the screen shows them over the video.
 */
public interface FaceContract {

    interface FaceView2 extends PresenterView<Object> {

        void showFaceViews(List<FaceView> views);

        /**
         * Width and height of the video area, in pixels.
         */
        int[] getVideoSize();

        Activity getActivity();
    }

    interface FacePresenter {

        /**
         * main is true when the participant is shown in the main cell.
         */
        void handleAiParam(AIParam aiParam, boolean main);

        /**
         * Face data of the local camera; main is true when the main cell shows the local user.
         */
        void handleAiParamUpdated(AIParam aiParam, boolean main);
    }
}
