/*
 * Builds the user's own page: display name with a circular avatar, the cloud meeting room number,
 * an upgrade red dot and one promotion entry. Data is pulled from the bound service when the view
 * is created, if it is already bound, or later in onServiceConnected, which reads the login user
 * and meeting room and then starts a PromotionLoadTask that fetches the latest promotion off the
 * main thread and renders it. Pushed updates reach the Messenger's handler, which rewrites the
 * profile, red dot or promotion fields and redraws, but only while the fragment is attached.
 * Clicking the promotion marks it read, reports it to the service and opens its page.
 */
package com.valvirex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.SettingActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.UserProfileActivity;
import com.valvirex.android.activity.business.actions.WarppedSettingActivity;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.preferences.VersionPrefs;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.NewFeatureUtils;
import com.valvirex.shared.Msg;
import com.jalrovik.net.manager.UrlManager;

public class MySelfFragment extends BaseFragment implements FragmentPageListener {

    private static final String TAG = "MySelfFragment";

    /**
     * Inflated in onCreateView; every view lookup below goes through it, so the view-updating
     * methods need onCreateView to have run first.
     */
    View rootView;

    public ImageLoader imageLoader;

    private UserProfile userProfile;

    private PromotionLoadTask promotionLoadTask;

    private VersionPrefs preferences;

    private ImageView upgradeRedTip;

    private NewFeatureUtils newFeatureUtils;

    private RelativeLayout promotionItem;

    /**
     * Promotion currently shown; null hides the entry. Written by PromotionLoadTask and by the
     * message handler, both on the main thread.
     */
    Promotion promotion;

    /**
     * Read from the service in onServiceConnected; while null the room number stays empty and the
     * room item ignores clicks.
     */
    CloudMeetingRoom meetingRoom;

    /**
     * Set in onAttach and cleared in onDetach; the message handler drops every message while it is
     * false.
     */
    private boolean attached=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPageChanged(int currentPage) {

    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i("MainActivity myselfFragment onCreateView.");
        imageLoader = ImageLoader.getInstance();
        rootView = inflater.inflate(R.layout.myself_fragment, null);
        initViews();
        // If the service is already bound when the view is created, the connection callback is
        // replayed so the new views are filled at once.
        if (getAIDLService() != null) {
            onServiceConnected(getAIDLService());
        }
        return rootView;
    }

    private void initViews() {
        promotionItem = (RelativeLayout) rootView.findViewById(R.id.action_item_promotion);
        // INVISIBLE rather than GONE keeps the entry's space in the layout until a promotion
        // arrives.
        promotionItem.setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.action_item_name)
                .setOnClickListener(v -> startActivity(new Intent(getActivity(), UserProfileActivity.class)));
        rootView.findViewById(R.id.my_cloud_meeting_room)
                .setOnClickListener(v -> {
                    if (meetingRoom != null) {
                        H5PageManager.getInstance().gotoCloudMeeting(getActivity(), meetingRoom.getId());
                    }
                });
        rootView.findViewById(R.id.action_item_setting)
                .setOnClickListener(v -> startActivity(new Intent(getActivity(), WarppedSettingActivity.class)));
        upgradeRedTip = (ImageView) rootView.findViewById(R.id.upgrade_redtip);
        rootView.findViewById(R.id.action_aboutnemo)
                .setOnClickListener(v -> startActivity(new Intent(getActivity(), SettingActivity.class)));
        promotionItem.setOnClickListener(v -> onPromotionClick());

        // Both helpers take the application context, so they do not hold on to the hosting
        // activity.
        preferences = new VersionPrefs(MobileApplication.getAppContext());
        newFeatureUtils = new NewFeatureUtils(MobileApplication.getAppContext());
    }

    /**
     * Order: mark the promotion read locally, hide its red dot, tell the service promotions are
     * read, report it as "consumed" by id, then open it. A RemoteException from the report is
     * printed and does not stop the page from opening.
     */
    private void onPromotionClick() {
        if (promotion == null) {
            return;
        }
        promotion.setHasRead(true);
        rootView.findViewById(R.id.promotion_redtip).setVisibility(View.GONE);
        notifyServerRefresh();
        try {
            if (getAIDLService() != null) {
                getAIDLService().reportPromotion("consumed", promotion.getId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), WebPageActivity.class);
        intent.putExtra("webpageactivity.key.url", UrlManager.appendSecurityKey(promotion.getActivityUrl()));
        intent.putExtra("webpageactivity.key.title",
                TextUtils.isEmpty(promotion.getText()) ? getString(R.string.app_name)
                : promotion.getText());
        startActivity(intent);
    }

    /**
     * Returns null when the remote call throws RemoteException; updateProfile then leaves the name
     * and avatar as they were.
     */
    public UserProfile fetchUserProfile() {
        UserProfile _userProfile = null;
        try {
            _userProfile = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
        return _userProfile;
    }

    private void updateUpgradeRedTip() {
        // Either a newer version or an unseen feature is enough for the red dot; only when both
        // are false is it removed with GONE.
        if (preferences.hasNewVersion() || newFeatureUtils.hasNewFeature()) {
            upgradeRedTip.setVisibility(View.VISIBLE);
        } else {
            upgradeRedTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceConnected(IServiceAIDL serviceAIDL) {
        super.onServiceConnected(serviceAIDL);
        // Profile and red dot are drawn first, then the meeting room is read and updateCmrNumber
        // fills its number and starts the promotion load.
        userProfile = fetchUserProfile();
        updateProfile();
        updateUpgradeRedTip();
        try {
            // On RemoteException meetingRoom keeps its earlier value.
            meetingRoom = serviceAIDL.getCmr();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        updateCmrNumber();
    }

    private void updateCmrNumber() {
        // Without a bound service neither the room number nor the promotion is refreshed.
        if (getAIDLService() == null) {
            return;
        }
        String number = "";
        if (meetingRoom != null) {
            number = getString(R.string.jalrovik_cmr_number, meetingRoom.getMeetingNumber());
        }
        ((TextView) rootView.findViewById(R.id.myself_cmr_number)).setText(number);
        // A still-running earlier load is cancelled so its stale result is not applied; a new task
        // is made each time because an AsyncTask instance can run only once.
        if (promotionLoadTask != null && promotionLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            promotionLoadTask.cancel(true);
        }
        promotionLoadTask = new PromotionLoadTask();
        promotionLoadTask.execute(true);
    }

    private void updateProfile() {
        // A null profile leaves the name and avatar views untouched.
        if (userProfile != null) {
            String display_name = userProfile.getDisplayName();
            TextView display_name_view = (TextView) rootView.findViewById(R.id.action_item_name_tv);
            display_name_view.setText(display_name);

            String profilePic = userProfile.getProfilePicture();
            ImageView display_pic = (ImageView) rootView.findViewById(R.id.action_item_profile_pic);
            // With a picture URL the avatar is circle-cropped, with the default contact drawable
            // as placeholder and error image; with no URL that drawable is shown directly.
            if (profilePic != null) {
                imageLoader.load(display_pic);
                com.bumptech.glide.request.RequestOptions requestOptions =
                    new com.bumptech.glide.request.RequestOptions()
                    .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                    .placeholder(R.drawable.ic_contact_detail_user_capture)
                    .error(R.drawable.ic_contact_detail_user_capture);

                imageLoader.loadWithOptions(profilePic, display_pic, requestOptions);
            } else {
                imageLoader.loadResource(display_pic, R.drawable.ic_contact_detail_user_capture);
            }
        }
    }

    /**
     * Asks the service to mark promotions as read; skipped when the service is not bound, and a
     * RemoteException is only logged.
     */
    final void notifyServerRefresh() {
        if (getAIDLService() != null) {
            try {
                getAIDLService().updatePromotion2HasRead();
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    public Promotion getPromotion() {
        return promotion;
    }

    /**
     * A null promotion hides the entry; otherwise the red dot shows only when unread, and the text
     * and thumbnail are each removed with GONE when empty, the thumbnail loading with arrow_right
     * as placeholder.
     */
    public void updatePromotionView() {
        if (promotion == null) {
            promotionItem.setVisibility(View.INVISIBLE);
            return;
        }
        if (!promotion.isHasRead()) {
            rootView.findViewById(R.id.promotion_redtip).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.promotion_redtip).setVisibility(View.INVISIBLE);
        }
        promotionItem.setVisibility(View.VISIBLE);

        TextView textView = (TextView) rootView.findViewById(R.id.promotion_text);
        if (TextUtils.isEmpty(promotion.getText())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(promotion.getText());
            textView.setVisibility(View.VISIBLE);
        }

        ImageView showImage = (ImageView) rootView.findViewById(R.id.promotion_thumbnail);
        if (TextUtils.isEmpty(promotion.getThumbnail())) {
            showImage.setVisibility(View.GONE);
        } else {
            showImage.setVisibility(View.VISIBLE);
            imageLoader.loadWithPlaceholder(promotion.getThumbnail(), showImage, R.drawable.arrow_right);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached =true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached=false;
    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment; SafeHandler hands
     * the fragment in as a parameter for each message.
     */
    private static final class FragmentMessageHandler extends SafeHandler<MySelfFragment> {

        private FragmentMessageHandler(MySelfFragment activityInstance) {
            super(activityInstance);
        }

        @Override
        public void handleMessage(MySelfFragment instance, Message msg) {
            handleFragmentMessage(instance, msg);
        }

        public void handleFragmentMessage(MySelfFragment fragment, Message msg) {
            // Messages that arrive after detach are dropped, so no views are updated then.
            if(!fragment.attached){
                return;
            }
            if (msg.what == Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE || msg.what == Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE) {
                // profile update result: reload the profile on success
                if (msg.arg1 == 200) {
                    fragment.userProfile = fragment.fetchUserProfile();
                    fragment.updateProfile();
                }
            } else if (Msg.Business.BS_CLIENT_HAS_NEW_VERSION == msg.what || Msg.Business.BS_UPDATE_NEW_FEATURE == msg.what) {
                fragment.updateUpgradeRedTip();
            } else if (Msg.Business.BS_PROMOTION_RESPONSE == msg.what || Msg.Business.BS_RECEIVE_NEW_PROMOTION == msg.what) {
                // A message whose obj is not a Promotion is ignored and the current promotion
                // stays.
                if (msg.obj instanceof Promotion) {
                    fragment.promotion = (Promotion) msg.obj;
                    fragment.updatePromotionView();
                }
            } else if (Msg.Business.BS_STOP_PROMOTION == msg.what) {
                // Clearing the field makes updatePromotionView hide the entry.
                fragment.promotion = null;
                fragment.updatePromotionView();
            }else if (Msg.Business.BS_CONTACT_UPDATED == msg.what) {
                // the message carries the new profile
                fragment.userProfile = (UserProfile) msg.obj;
                fragment.updateProfile();
            }
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Each call builds a new handler and Messenger tied to this fragment.
        return new Messenger(new FragmentMessageHandler(this));
    }

    /**
     * Inner class so it can reach getAIDLService and the promotion field; the fetch runs in the
     * background and applyPromotion runs from onPostExecute on the main thread, where views may be
     * touched.
     */
    private class PromotionLoadTask extends AsyncTask<Boolean, Void, Promotion> {
        @Override
        protected Promotion doInBackground(Boolean... params) {
            return loadPromotion(params);
        }

        @Override
        protected void onPostExecute(Promotion promotion) {
            applyPromotion(promotion);
        }

        protected Promotion loadPromotion(Boolean... params) {
            Promotion promotion = null;
            try {
                if (getAIDLService() != null) {
                    // Stays null when the service is not bound or the call throws, and
                    // applyPromotion then hides the entry.
                    promotion = getAIDLService().getLatestPromotion();
                }
            } catch (RemoteException e) {
                L.e("aidl exception", e);
            }
            return promotion;
        }

        protected void applyPromotion(Promotion promotion) {
            super.onPostExecute(promotion);
            MySelfFragment.this.promotion = promotion;
            updatePromotionView();
        }
    }
}
