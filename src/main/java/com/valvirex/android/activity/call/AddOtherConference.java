/*
 * Shows a second incoming call on top of a running conference, with answer and reject buttons that
 * pass the call bundle to the listener and then fade the panel out. setCallInfo copies the caller
 * fields from the bundle and starts a lookup of the caller number. showCallInfo then inflates the
 * layout and fills the name and avatar from those fields, so it relies on setCallInfo having run
 * first. When the lookup answers, updateDisplayName overwrites the name and avatar, which needs
 * the views from showCallInfo to exist by then. Visibility is a logical flag animated by a short
 * fade-in and a longer fade-out that sets the view GONE at its end.
 */
package com.valvirex.android.activity.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.util.AttributeSet;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.util.StringUtils;

import retrofit2.HttpException;

/**
 * Panel showing another incoming call during a conference.
 */
public class AddOtherConference extends RelativeLayout {

    public static final int FADE_OUT_DURATION = 300;
    public static final int FADE_IN_DURATION = 150;
    /**
     * Logical state. It turns false at the start of a fade-out while the view is still showing.
     */
    private boolean visible = false;

    private CallActionListener actionListener;
    private TextView displayNameText;
    private ImageButton answerButton;
    private ImageButton endCallButton;
    private AlphaAnimation fadeInAnimation = null;
    private AlphaAnimation fadeOutAnimation = null;
    private ImageView avatarView;
    private ImageView bgTurnView;

    private Animation rotateAnimation;
    private String logTag = "AddOtherConference";
    private Context context;
    private int callIndex;
    private CallMode callMode;
    private RemoteUri remoteUri;
    private PeerType peerType;
    private volatile boolean callStarted;
    private UserProfile callerProfile;
    private String callerNumber;

    public ImageLoader imageLoader;

    private String groupVc;
    private String callerName;
    private UserDevice callerDevice;
    private String groupName;

    public AddOtherConference(Context context) {
        super(context);
        initAnimations();
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    public AddOtherConference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    public void setActionListener(CallActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCallInfo(Bundle data) {
        // callIndex falls back to -1 when the key is absent. The other fields are copied straight
        // from the bundle, and initViews reads groupVc, callerName and remoteUri.
        this.callIndex = data.getInt("key_callIdex", -1);
        this.callMode = data.getParcelable("key_callmode");
        this.remoteUri = data.getParcelable("key_remote_uri");
        this.peerType = data.getParcelable("key_peer_type");
        this.callerProfile = (UserProfile) data.get("key_contact");
        this.callerDevice = (UserDevice) data.get("key_device");
        this.callerName = (String) data.get("key_caller_name");
        this.groupVc = (String) data.get("key_group_vc");
        this.groupName = (String) data.get("key_group_name");
        this.callerNumber = (String) data.get("caller_number");

        // A null or empty caller number skips the lookup, which leaves the name and avatar that
        // initViews set.
        fetchCallUrlInfo(callerNumber);
    }

    private void initAnimations() {
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(FADE_IN_DURATION);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(FADE_OUT_DURATION);
        fadeOutAnimation.setFillEnabled(true);
        // Fill-after keeps the faded view at alpha 0 until the end listener sets it GONE.
        fadeOutAnimation.setFillAfter(true);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If setVisible(true) arrives during the fade-out, the view stays shown.
                if (!visible) {
                    clearAnimation();
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initViews(final Bundle data) {
        View view = View.inflate(getContext(), R.layout.conversation_addother_conference, this);

        answerButton = (ImageButton) view.findViewById(R.id.conn_mt_answer_btn);
        endCallButton = (ImageButton) view.findViewById(R.id.conn_mt_endcall_btn);
        avatarView = (ImageView) view.findViewById(R.id.user_capture);

        // Linear interpolation makes the background ring spin at a constant speed instead of
        // easing in and out.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        bgTurnView = (ImageView) view.findViewById(R.id.bg_turn);
        bgTurnView.startAnimation(rotateAnimation);


        String name = "";

        displayNameText = (TextView) view.findViewById(R.id.conn_mt_dial_from_text);
        // Group calls show callerName with the group icon. Otherwise updateDisplayName(null) sets
        // the avatar from the device type and the text from callerProfile, and the name is read
        // back from the view. An empty groupVc counts as one-to-one in this check, but it also
        // fails the null test below, so it gets no online-nemo icon.
        if (groupVc != null && !groupVc.isEmpty()) {
            name = callerName;
            imageLoader.loadCroppedResource(avatarView, R.drawable.ic_nemo_group);
            displayNameText.setText(name);
        } else {
            updateDisplayName(null);
            name = displayNameText.getText().toString();
        }

        // remoteUri is dereferenced here, so setCallInfo has to supply key_remote_uri before
        // showCallInfo runs. This icon replaces the device-type avatar.
        if (remoteUri.getRemoteType() == DeviceType.HARD && groupVc == null) {
            imageLoader.loadCroppedResource(avatarView, R.drawable.ic_nemo_online);
        }
        // The incoming-call suffix is appended to the name. A later lookup response replaces the
        // whole text with the display name alone.
        name = name + getResources().getString(R.string.incoming_call);
        displayNameText.setText(name);
        answerButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Both buttons hand the listener the same bundle that was given to showCallInfo,
                // then fade the panel out.
                notifyAction(CallActionListener.ACTION_ANSWER_OTHER_CALL, data);
                setVisible(false);
            }
        });

        endCallButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                notifyAction(CallActionListener.ACTION_REJECT_OTHER_CALL, data);
                setVisible(false);
            }
        });
    }

    /**
     * Synchronized, so presses from both buttons reach the listener one at a time. actionListener
     * must be set before a press.
     */
    private synchronized void notifyAction(int action, Bundle data) {
        actionListener.onAction(action, data);
    }

    public void showCallInfo(Bundle data) {
        // Old views are removed first, so repeated calls do not stack layouts.
        removeAllViews();
        initViews(data);
        invalidate();
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // The same state is ignored. VISIBLE is set before the fade-in, while GONE waits for the
        // fade-out to end.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (this.visible) {
            setVisibility(View.VISIBLE);
        }
        startAnimation(visible ? fadeInAnimation : fadeOutAnimation);
    }

    public void hide() {
        setVisible(false);
    }

    private void fetchCallUrlInfo(String callUrl) {
        if (StringUtils.isEmpty(callUrl)) {
            return;
        }
        String serialNo = "getCallUrlInfo";
        // Failures and HTTP errors both fall back to updateDisplayName(null), which gives the
        // profile name and the device-type avatar; onHttpError runs the base handling first. The
        // serial number string tags this request for the observer.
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
                // The untyped response becomes a CallUrlInfoRestData by writing it to JSON and
                // reading it back.
                CallUrlInfoRestData data = JsonUtils.fromJson(JsonUtils.toJson(pbResp), CallUrlInfoRestData.class);
                L.i(logTag, "onDone: data:" + data.toString());
                updateDisplayName(data);
            }
        });

    }

    private void updateDisplayName(CallUrlInfoRestData callUrlInfoRestData) {
        final String displayName;
        // A response sets the name from its data and loads its avatar URL round-cropped, with
        // ic_contact_big as placeholder and error image. With no avatar URL, or with no response
        // at all, the device type picks the avatar. Without a response, the name is the profile
        // name, or empty when there is no profile.
        if (callUrlInfoRestData != null) {
            displayName = callUrlInfoRestData.getDisplayName();
            if (!StringUtils.isEmpty(callUrlInfoRestData.getAvatar())) {
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_contact_big).
                        error(R.drawable.ic_contact_big).transform(new CircleCrop());
                imageLoader.loadWithOptions(callUrlInfoRestData.getAvatar(), avatarView, requestOptions);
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
        // Mapping: no device or no type, and DESK, give the contact image; H323 gets its own
        // image; TVBOX and BRUCE get the small me image; any other type gets the circle nemo
        // image.
        if (callerDevice == null || callerDevice.getDeviceType() == null) {
            imageLoader.loadCroppedResource(avatarView, R.drawable.ic_contact_big);
        } else {
            switch (callerDevice.getDeviceType()) {
                case DESK:
                    imageLoader.loadCroppedResource(avatarView, R.drawable.ic_contact_big);
                    break;
                case H323:
                    imageLoader.loadCroppedResource(avatarView, R.drawable.ic_h323_big);
                    break;
                case TVBOX:
                case BRUCE:
                    imageLoader.loadCroppedResource(avatarView, R.drawable.ic_me_small);
                    break;
                default:
                    imageLoader.loadCroppedResource(avatarView, R.drawable.ic_nemo_circle_nemo);
                    break;
            }
        }
    }

}
