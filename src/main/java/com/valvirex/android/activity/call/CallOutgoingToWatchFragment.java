/*
 * Waiting screen the switcher shows for OUTGOING_TO_WATCH: a spinning background ring and an exit
 * button that asks the host activity to cancel the call. The rotation is loaded in onAttach,
 * started when the view is created and cleared in onDetach, and the host activity must implement
 * CallActionListener. It reads no arguments and reports lifecycle and click events to VdsAgent.
 */
package com.valvirex.android.activity.call;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class CallOutgoingToWatchFragment extends Fragment{

    private ImageView bgTurnView;
    private Animation rotateAnimation;
    private CallActionListener listener;
    private ImageView exitWatchView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement CallActionListener, this cast throws
        // ClassCastException.
        listener = (CallActionListener) activity;

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);

        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.callto_watch_outgoing_fragment, container, false);
        exitWatchView = (ImageView) view.findViewById(R.id.exit_watch);
        bgTurnView = (ImageView) view.findViewById(R.id.bg_turn);
        bgTurnView.startAnimation(rotateAnimation);

        exitWatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The exit button sends the same cancel action as the ordinary outgoing screen,
                // with no data.
                listener.onAction(CallActionListener.ACTION_CANCEL_CALL, null);
            }
        });

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the rotation so it does not keep running once the fragment leaves its activity.
        bgTurnView.clearAnimation();
    }

    /**
     * Nothing is released on stop, because this screen plays no sound.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
