/*
 * Runs the incoming-call screen: it rings, vibrates and spins a background ring until the user
 * answers or rejects, then reports that choice once to the hosting activity. setArguments copies
 * the caller fields before any view exists, and onAttach sets up the helpers and takes the
 * activity as the CallActionListener. onCreateView fills the name and avatar, wires the buttons
 * (or answers at once when the debug auto-answer preference is on) and starts the caller-number
 * lookup. handleCallAction is the single exit: it stops the ring and vibration and notifies the
 * listener. onStop also stops the ring and vibration, and onDestroyView stops the spin.
 */
package com.valvirex.android.activity.call;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.log.L;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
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
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.util.StringUtils;

import retrofit2.HttpException;
import vulture.call.DebugPreferences;

/**
 * Incoming call fragment.
 */
@Instrumented
public class CallIncomingFragment extends Fragment {

    private static final String LOG_TAG = "CIF";

    /**
     * Non-null only between startRing and stopRing. stopRing sets it back to null, so later stops
     * do nothing.
     */
    private MediaPlayer ringtonePlayer;
    private VibrationHelper vibrationHelper;

    private CallActionListener callListener;

    private ImageButton endCallButton;
    private ImageButton answerButton;
    private TextView displayNameText;

    /**
     * Set by the first handleCallAction. Every later answer or reject request, including double
     * presses, is dropped.
     */
    private volatile boolean answered;
    private ImageView avatarView;

    private AvatarCache nemoImageHelper;
    public ImageLoader imageLoader;

    private UserProfile callerProfile;
    private String groupVc;
    private String callerNumber;
    private UserDevice callerDevice;
    private String groupName;
    private ImageView bgTurnView;

    private Animation rotateAnimation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        imageLoader = ImageLoader.getInstance();
        nemoImageHelper = AvatarCache.getInstance();
        // The hosting activity must implement CallActionListener, or this cast throws.
        callListener = (CallActionListener) activity;

        vibrationHelper =
                new VibrationHelper((Vibrator)activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE));

        // Loaded here so that onCreateView can start it on the background ring right away.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

    }

    private void fetchCallUrlInfo(String callUrl) {
        if (StringUtils.isEmpty(callUrl)) {
            return;
        }
        String serialNo = "getCallUrlInfo";
        // Errors fall back to updateDisplayName(null), which gives the profile name and the
        // device-type avatar; onHttpError runs the base handling first. A success converts the
        // untyped response to CallUrlInfoRestData by a JSON round trip.
        MeetingManager.getInstance().fetchUrlInfo(callUrl).subscribe(new BusinessHttpObserver<Object>(serialNo) {
            @Override
            public void onException(Throwable t) {
                updateDisplayName(null);
            }

            @Override
            public void onHttpError(HttpException e, String serialNo, boolean isFromCache) {
                super.onHttpError(e, serialNo, isFromCache);
                updateDisplayName(null);
            }

            @Override
            public void onNext(Object pbResp, boolean isFromCache) {
                CallUrlInfoRestData data = JsonUtils.fromJson(JsonUtils.toJson(pbResp), CallUrlInfoRestData.class);
                L.i(LOG_TAG, "onDone: data:" + data.toString());
                updateDisplayName(data);
            }
        });

    }

    private void updateDisplayName(CallUrlInfoRestData callUrlInfoRestData) {
        final String displayName;

        // A response supplies the name and, if present, an avatar URL loaded with ic_contact_big
        // as placeholder; otherwise the device type picks the avatar. Without a response, the name
        // is the profile name, or empty when there is no profile.
        if (callUrlInfoRestData != null) {
            displayName = callUrlInfoRestData.getDisplayName();
            if (!StringUtils.isEmpty(callUrlInfoRestData.getAvatar())) {
                imageLoader.loadWithPlaceholder(callUrlInfoRestData.getAvatar(),
                                                avatarView,
                                                R.drawable.ic_contact_big);
            } else {
                updateAvatarByDeviceType();
            }
        } else {
            updateAvatarByDeviceType();
            displayName = callerProfile == null ? "" : callerProfile.getDisplayName();
        }
        displayNameText.setText(displayName);
    }

    private void updateAvatarByDeviceType() {
        // With no device or no device type, the avatar is left as the layout set it. DESK shows
        // the contact image, H323 its own image, TVBOX and BRUCE the small me image, and any other
        // type the circle nemo image.
        if (callerDevice == null || callerDevice.getDeviceType() == null) {
            return;
        } else {
            switch (callerDevice.getDeviceType()) {
                case DESK:
                    imageLoader.loadResource(avatarView, R.drawable.ic_contact_big);
                    break;
                case H323:
                    imageLoader.loadResource(avatarView,
                                             R.drawable.ic_h323_big);
                    break;
                case TVBOX:
                case BRUCE:
                    imageLoader.loadResource(avatarView, R.drawable.ic_me_small);
                    break;
                default:
                    imageLoader.loadResource(avatarView,
                                             R.drawable.ic_nemo_circle_nemo);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.callincoming_fragment, container, false);

        answerButton = (ImageButton)mainView.findViewById(R.id.conn_mt_answer_btn);
        endCallButton = (ImageButton)mainView.findViewById(R.id.conn_mt_endcall_btn);
        avatarView = (ImageView) mainView.findViewById(R.id.user_capture);
        bgTurnView = (ImageView) mainView.findViewById(R.id.bg_turn);

        bgTurnView.startAnimation(rotateAnimation);

        displayNameText = (TextView)mainView.findViewById(R.id.conn_mt_dial_from_text);

        String name = "";
        // Any non-null groupVc, even an empty one, selects the group look: the device display
        // name, the group picture and the group-call text. One-to-one calls go through
        // updateDisplayName(null), which reads the callerProfile and callerDevice set by
        // setArguments.
        if (groupVc != null) {
            if (callerDevice != null) {
                name = callerDevice.getDisplayName();
            }
            View iamge = mainView.findViewById(R.id.profile_pic);
            iamge.setVisibility(View.GONE);
            iamge = mainView.findViewById(R.id.nemo_pic);
            iamge.setVisibility(View.GONE);
            iamge = mainView.findViewById(R.id.group_pic);
            iamge.setVisibility(View.VISIBLE);
            ((TextView) mainView.findViewById(R.id.invite_u_text)).setText(R.string.incoming_group_call);
            displayNameText.setText(name);
        } else {
            updateDisplayName(null);
        }

        // A HARD device on a one-to-one call swaps to the nemo picture and loads the device
        // avatar, falling back to the online-nemo image. Here name is still empty, so a missing
        // profile leaves the text blank.
        if (callerDevice != null && callerDevice.getDeviceType() == DeviceType.HARD && groupVc == null) {
            displayNameText.setText(callerProfile == null ? name : callerProfile.getDisplayName());
            View iamge = mainView.findViewById(R.id.profile_pic);
            iamge.setVisibility(View.GONE);
            iamge = mainView.findViewById(R.id.nemo_pic);
            iamge.setVisibility(View.VISIBLE);
            ImageView nemoIcon = (ImageView) mainView.findViewById(R.id.nemo_icon);
            nemoImageHelper.loadBigAvatar(getActivity(), callerDevice.getAvatar(), nemoIcon, R.drawable.ic_nemo_online,
                                          R.drawable.ic_nemo_online);
        }

        // With auto-answer on, the call is accepted during view creation, so no button listeners
        // are set and ringing and vibration never start. Otherwise both buttons route through
        // handleCallAction and ringing starts.
        if (new DebugPreferences(getActivity()).getAutoAnswer()) {
            handleCallAction(CallActionListener.ACTION_ACCEPT_CALL);
        } else {
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    handleCallAction(CallActionListener.ACTION_ACCEPT_CALL);
                }
            });

            endCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    handleCallAction(CallActionListener.ACTION_REJECT_CALL);
                }
            });
            startRing(getResources().openRawResourceFd(R.raw.ring));
            vibrationHelper.startVibration();
        }

        // The caller's details are fetched once the views they fill exist.
        fetchCallUrlInfo(callerNumber);
        return mainView;
    }

    private synchronized void handleCallAction(int action) {
        // Synchronized together with the answered flag, so only the first action, whether from a
        // button or from auto-answer, reaches the listener. The listener always receives null
        // data.
        if (answered) {
            return;
        }

        answered = true;

        // Disable call attend functionality, in case user pushes the buttons twice. We really shouldn't send the call action twice
        disableButtons();
        vibrationHelper.stopVibration();
        stopRing();
        callListener.onAction(action, null);
    }

    private void disableButtons() {
        endCallButton.setEnabled(false);
        answerButton.setEnabled(false);
    }

    @Override
    public void setArguments(Bundle data) {
        super.setArguments(data);
        // Runs as soon as arguments are set, before any view exists. data must not be null.
        callerProfile = (UserProfile)data.get("key_contact");
        callerDevice = (UserDevice)data.get("key_device");
        groupVc = (String) data.get("key_group_vc");
        groupName = (String) data.get("key_group_name");
        callerNumber = (String) data.get("caller_number");
    }

    @Override
    public void onDestroyView() {
        // Requires onCreateView to have run, since bgTurnView is only looked up there.
        bgTurnView.clearAnimation();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Leaving the screen stops the ring and vibration even without an answer. stopRing does
        // nothing once the player has already been released.
        stopRing();
        vibrationHelper.stopVibration();
        super.onStop();
    }

    protected void startRing(AssetFileDescriptor assetFileDescriptor) {
        L.d("CallIncomingFragment, beginToRing.");
        // The player is kept so that stopRing can release it.
        ringtonePlayer = RingUtil.init(getActivity(), assetFileDescriptor, R.raw.ring);
        RingUtil.playRing(ringtonePlayer);
    }

    protected void stopRing() {
        L.i("CallIncomingFragment, releaseRingtone.");
        if (ringtonePlayer != null) {
            L.d("CallIncomingFragment, releaseRingtone. mMediaPlayer not null.");
            RingUtil.releaseRingtone(ringtonePlayer);
            ringtonePlayer = null;
        }
    }

    /**
     * These lifecycle and visibility overrides only forward the event to VdsAgent after the
     * superclass call.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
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

    private static class VibrationHelper {

        private Vibrator vibrator;

        public VibrationHelper(Vibrator v) {
            this.vibrator = v;
        }

        public void startVibration() {
            // Skipped on devices without a vibrator. Per the Vibrator API, the first entry is a
            // wait and the entries then alternate on and off times, so the pattern starts with
            // 1000 ms still, 2000 ms buzzing, then 1000 ms still. Repeat index 1 loops from the
            // second entry until cancel() is called.
            if (this.vibrator.hasVibrator()) {
                long milliseconds = 1000L;
                long[] vibrationCycle = {milliseconds, 2 * milliseconds, milliseconds, 2 * milliseconds, milliseconds, 2 * milliseconds };

                vibrator.vibrate(vibrationCycle, 1);
            }
        }

        public void stopVibration() {
            // Called unconditionally, including when startVibration did nothing.
            vibrator.cancel();
        }
    }
}
