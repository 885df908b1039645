/*
 * Shows a single text message while a call is disconnecting. The switcher passes the message in a
 * bundle under TOAST_MSG_KEY. setArguments copies it into a field before the view exists, and
 * onCreateView puts it into the text view.
 */
package com.valvirex.android.activity.call;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class DisconnectingFragment extends Fragment {

    public static final String TOAST_MSG_KEY = "toast_msg";
    private TextView textView;
    private String message;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.disconnecting_fragment, container, false);
        textView = (TextView) view.findViewById(R.id.disconnting_mt_text);
        // A null message leaves the layout's default text, while an empty string still replaces
        // it.
        if(message != null)
            textView.setText(message);

        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The message is read when arguments are set, so it is fixed for this fragment instance.
        message = (String) args.get(TOAST_MSG_KEY);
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
