/*
 * Outgoing-call screen that shows who is being called, spins a background ring, plays a ringtone
 * and offers a cancel button. setArguments copies the contact, device, call type, group and
 * conference flags and topic into fields. onCreateView then uses those fields to pick the caption
 * and picture block, so arguments must be set before the view is created, as the switcher does.
 * The ringtone starts with the view and is released in onStop; the rotation is loaded in onAttach,
 * started with the view and cleared in onDetach.
 */
package com.valvirex.android.activity.call;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.utils.RingUtil;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class CallOutgoingFragment extends Fragment {
    public ImageLoader imageLoader;
    private AvatarCache avatarLoader;
    private ImageView bgTurnView;
    private Animation rotateAnimation;
    private ImageView userCaptureView;
    private TextView dialToText;
    private ImageButton cancelButton;
    private UserProfile contact;
    private UserDevice device;

    private MediaPlayer ringPlayer;
    private CallActionListener callListener;
    private int callType;
    private String topic;
    private boolean isGroupVc;
    private boolean isVirtualConference;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        imageLoader = ImageLoader.getInstance();
        avatarLoader = AvatarCache.getInstance();
        // The host activity must implement CallActionListener, or this cast throws
        // ClassCastException.
        callListener = (CallActionListener) activity;

        // The linear interpolator keeps the rotation at a constant speed, with no easing at each
        // loop.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calloutgoing_fragment, container, false);
        cancelButton = (ImageButton) view.findViewById(R.id.conn_mt_cancelcall_btn);
        userCaptureView = (ImageView) view.findViewById(R.id.user_capture);
        bgTurnView = (ImageView) view.findViewById(R.id.bg_turn);

        bgTurnView.startAnimation(rotateAnimation);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancel goes straight to the activity with no extra data; the ringtone is left to
                // onStop.
                callListener.onAction(CallActionListener.ACTION_CANCEL_CALL, null);
            }
        });

        dialToText = (TextView) view.findViewById(R.id.conn_mt_dial_to_text);
        // Caption priority is the device's display name, then the contact's display name, then the
        // topic if the caption is still empty. For example, a call with no device or contact but a
        // topic shows the topic; with all three empty, the layout's own text stays.
        String caption = "";
        if (device != null) {
            caption = device.getDisplayName();
        } else if (contact != null){
            // The contact picture is loaded only in the contact branch, so a call with a device
            // does not load the contact's photo.
            if (contact.getProfilePicture() != null) {
                imageLoader.loadWithPlaceholder(contact.getProfilePicture(), userCaptureView, R.drawable.ic_contact_user_capture_no_border);
            }
            caption = contact.getDisplayName();
        }
        if (!TextUtils.isEmpty(caption)) {
            dialToText.setText(caption);
        } else if (!TextUtils.isEmpty(topic)) {
            dialToText.setText(topic);
        }

        AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.ring);
        playRingtone(descriptor);
        // Picture block priority is virtual conference, then group, then device; a contact-only
        // call keeps the layout's default visibility.
        if(isVirtualConference) {
            view.findViewById(R.id.profile_pic).setVisibility(View.GONE);
            view.findViewById(R.id.nemo_pic).setVisibility(View.GONE);
            view.findViewById(R.id.group_pic).setVisibility(View.GONE);
            view.findViewById(R.id.cloud_meeting_pic).setVisibility(View.VISIBLE);
        }else if (isGroupVc) {
            view.findViewById(R.id.profile_pic).setVisibility(View.GONE);
            view.findViewById(R.id.nemo_pic).setVisibility(View.GONE);
            view.findViewById(R.id.cloud_meeting_pic).setVisibility(View.GONE);
            view.findViewById(R.id.group_pic).setVisibility(View.VISIBLE);
        } else if (device != null) {
            view.findViewById(R.id.profile_pic).setVisibility(View.GONE);
            view.findViewById(R.id.nemo_pic).setVisibility(View.VISIBLE);
            ImageView deviceView = (ImageView) view.findViewById(R.id.nemo_icon);
            // A device number containing "##" gets the ic_h323_big icon before the call type is
            // checked. Otherwise TVBOX and BRUCE call types get fixed icons, and any other type
            // loads the device avatar, with ic_nemo_big as both placeholder and error image.
            if (device.getNemoNumber().contains("##")) {
                deviceView.setImageResource(R.drawable.ic_h323_big);
            } else if(callType == CallRecord.CALL_TYPE_TVBOX) {
                deviceView.setImageResource(R.drawable.ic_ce_big);
            } else if (callType == CallRecord.CALL_TYPE_BRUCE) {
                deviceView.setImageResource(R.drawable.ic_me_big);
            } else {
                avatarLoader.loadBigAvatar(getActivity(), device.getAvatar(), deviceView, R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);
            }
        }
        return view;
    }



    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // With null args the fields keep their current values, which on a new fragment are null,
        // false and 0.
        if (args == null) {
            return;
        }
        /*
        *contact with the type is UserProfile encapsulating the contact information
         */
        contact = (UserProfile) args.get("key_contact");
        device = (UserDevice) args.get("key_device");
        // A missing callType defaults to CALL_TYPE_NEMO, so the device branch falls through to the
        // avatar unless the number contains "##".
        callType = args.getInt("callType", CallRecord.CALL_TYPE_NEMO);
        isGroupVc = args.getBoolean("isGroupVc");
        isVirtualConference = args.getBoolean("isVirtualConference");
        topic = args.getString("topic");
    }


    /**
     * The player is kept in a field so stopRingtone can release it later.
     */
    protected void playRingtone(AssetFileDescriptor descriptor) {
        ringPlayer = RingUtil.init(getActivity(), descriptor, R.raw.ring);
        RingUtil.playRing(ringPlayer);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null guard covers a detach that happens before any view was created.
        if (bgTurnView != null){
            bgTurnView.clearAnimation();
        }
    }

    @Override
    public void onStop() {
        // Stopping in onStop ends the ringtone whenever the fragment leaves the screen, including
        // when the switcher replaces it.
        stopRingtone();
        super.onStop();
    }

    protected void stopRingtone() {
        // The null check and the reset to null make a second call do nothing.
        if (ringPlayer != null) {
            RingUtil.releaseRingtone(ringPlayer);
            ringPlayer = null;
        }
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
