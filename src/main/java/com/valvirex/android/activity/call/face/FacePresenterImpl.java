/*
 * Turns the call engine's face data into on-screen labels. Both presenter entry points feed
 * showFace, which looks up or creates the FaceView for the participant id, updates it and passes
 * every stored view to the screen. This class never removes a view, so the set grows with each new
 * participant id.
 */
package com.valvirex.android.activity.call.face;

import android.util.SparseArray;

import com.valvirex.shared.face.AIParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one FaceView per participant id; each new face data replaces that participant's view
 * contents, and the whole set is shown again.
 */
public class FacePresenterImpl implements FaceContract.FacePresenter {

    private final FaceContract.FaceView2 view;
    private final SparseArray<FaceView> faceViews = new SparseArray<>();

    public FacePresenterImpl(FaceContract.FaceView2 view) {
        this.view = view;
        // The screen is given its presenter here, during construction.
        view.setPresenter(this);
    }

    @Override
    public void handleAiParam(AIParam aiParam, boolean main) {
        showFace(aiParam, main);
    }

    @Override
    public void handleAiParamUpdated(AIParam aiParam, boolean main) {
        showFace(aiParam, main);
    }

    private void showFace(AIParam aiParam, boolean main) {
        FaceView faceView = faceViews.get(aiParam.getParticipantId());
        if (faceView == null) {
            faceView = new FaceView(view.getActivity());
            faceViews.put(aiParam.getParticipantId(), faceView);
        }
        faceView.setAiParam(aiParam, main);
        List<FaceView> views = new ArrayList<>();
        // SparseArray keeps its keys sorted, so the list comes out in ascending participant id
        // order.
        for (int i = 0; i < faceViews.size(); i++) {
            views.add(faceViews.valueAt(i));
        }
        view.showFaceViews(views);
    }
}
