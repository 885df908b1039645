/*
 * Shows a meeting's share details (invitation title, link, meeting numbers, dial-in numbers and an
 * optional password) and lets the user copy either the link or a composed invitation text to the
 * system clipboard. onCreateView inflates the layout and binds the text views, showLinkInfo fills
 * them from a CopyLinkContentModel, and the two copy handlers read the text back from those same
 * views. The views are therefore the shared state, and onCreateView has to run before either of
 * the others. buildContactList separately matches online devices to circles, gathering a
 * deduplicated item list with the help of containsItem and isUserPrivate.
 */
package com.valvirex.android.activity.call.addmore;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.utils.StringUtils;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.call.CallActionListener;
import com.valvirex.android.activity.call.addmore.contact.AddMoreItem;
import com.valvirex.android.fragment.FragmentPageListener;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.utils.ToastUtil;
import com.valvirex.shared.SDKLayoutInfo;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavoriteFragment extends BaseFragment implements FragmentPageListener{

    public ImageLoader imageLoader;

    private AddMoreAdapter.ContactSelectionListener selectionListener;

    private View rootView;
    private Button copyLinkButton;
    private Button copyMessageButton;
    private CallActionListener listener;

    /**
     * Written by showLinkInfo and read again by the copy-message handler, so what gets copied is
     * whatever the latest showLinkInfo call left on screen.
     */
    private TextView titleText;
    private TextView shareUrlText;
    private TextView meetNumberText;
    private TextView clickMeetNumberText;
    private TextView orCallValueText;
    private TextView recordOrCallValueText;
    private TextView passwordLabel;
    private TextView passwordText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        // Inflated with a null parent, so the root view's own layout parameters are not resolved
        // against container.
        rootView = inflater.inflate(R.layout.call_addmore_copylink_fragment, null);

        titleText = (TextView) rootView.findViewById(R.id.copy_link_title);
        shareUrlText = (TextView) rootView.findViewById(R.id.add_meeting_link);
        meetNumberText = (TextView) rootView.findViewById(R.id.add_call_meetnumber);
        clickMeetNumberText = (TextView) rootView.findViewById(R.id.add_click_meetnumber);
        orCallValueText = (TextView) rootView.findViewById(R.id.add_orcall_value);
        recordOrCallValueText = (TextView) rootView.findViewById(R.id.add_record_orcall_value);
        passwordLabel = (TextView) rootView.findViewById(R.id.add_click_meetnumber_pwd);
        passwordText = (TextView) rootView.findViewById(R.id.add_click_meetnumber_pwd_val);

        copyLinkButton = (Button) rootView.findViewById(R.id.btn_copylink);
        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Copies the link exactly as the link view currently holds it.
                String url = shareUrlText.getText().toString();
                copyToClipboard(url);

            }
        });
        copyMessageButton = (Button) rootView.findViewById(R.id.btn_copymsg);
        copyMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Builds the invitation line by line: title, link, a blank line, the
                // hardware-device heading, then the meeting-number label followed by the number.
                // With password 1234 on screen, a final password line follows; with an empty
                // password view, the text ends after the meeting number.
                StringBuffer sb = new StringBuffer();
                sb.append(titleText.getText().toString()+"\n");
                sb.append(shareUrlText.getText().toString()+"\n");
                sb.append("\n"+getString(R.string.jalrovik_hard_device_link)+"\n");
                sb.append(getString(R.string.jalrovik_call_meetnumber) +""+meetNumberText.getText().toString()+"\n");
                // Relies on showLinkInfo emptying passwordText when the model has no password, so
                // a password from an earlier model is not copied.
                if(!TextUtils.isEmpty(passwordText.getText().toString())){
                    sb.append(getString(R.string.jalrovik_click_link_call_pwd)+passwordText.getText().toString() + "\n");
                }
                copyToClipboard(sb.toString());
            }
        });
        return rootView;
    }

    public void setListener(CallActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Compares every online device with every circle, O(devices × circles). A device matches a
     * circle when its user-device id equals the circle's nemo id, and devices whose
     * getUserDevice() is null never match. Items are appended in first-seen order, and
     * containsItem keeps each profile or device id once.
     */
    public void buildContactList(List<WrappedDevice> onlineDevices, List<NemoCircle> results, long userId) {

        List<AddMoreItem> contactItems = new ArrayList<>();
        for (WrappedDevice wrappedDevice : onlineDevices) {
            for (NemoCircle nemoCircle : results) {
                if (wrappedDevice.getUserDevice() != null && wrappedDevice.getUserDevice().getId() == nemoCircle.getNemo().getId()) {

                    // When the current user manages the circle, the circle's nemo, every other
                    // member and every device in the circle are added; the manager is the current
                    // user, so no manager entry is added in this branch.
                    if (nemoCircle.getManager().getId() == userId) {// 是Admin
                        AddMoreItem adminProfile = new AddMoreItem(nemoCircle.getNemo());
                        if (!containsItem(contactItems, adminProfile)) {
                            contactItems.add(adminProfile);
                        }

                        Collection<UserNemoCircle> userNemoCircles = nemoCircle.getUsers();
                        for (UserNemoCircle userNemoCircle : userNemoCircles) {
                            // Skips the current user by id so they never appear in their own list.
                            if (userNemoCircle.getUser().getId() != userId) {
                                AddMoreItem friendProfile = new AddMoreItem(userNemoCircle.getUser());
                                if (!containsItem(contactItems, friendProfile)) {
                                    contactItems.add(friendProfile);
                                }
                            }
                        }
                        for (DeviceNemoCircle deviceNemoCircle : nemoCircle.getNemos()) {
                            AddMoreItem deviceProfile = new AddMoreItem(deviceNemoCircle.getDevice());
                            if (!containsItem(contactItems, deviceProfile)) {
                                contactItems.add(deviceProfile);
                            }
                        }
                    } else {
                        /**
                         * 如果当前用户在该圈子中的隐私标记为true，显示admin、nemo及圈内其他成员和设备；
                         * 否则只显示nemo
                         */
                        if (isUserPrivate(nemoCircle, userId)) {
                            AddMoreItem adminProfile = new AddMoreItem(nemoCircle.getManager());
                            if (!containsItem(contactItems, adminProfile)) {
                                contactItems.add(adminProfile);
                            }
                            AddMoreItem nemoProfile = new AddMoreItem(nemoCircle.getNemo());
                            if (!containsItem(contactItems, nemoProfile)) {
                                contactItems.add(nemoProfile);
                            }

                            Collection<UserNemoCircle> userNemoCircles = nemoCircle.getUsers();
                            for (UserNemoCircle userNemoCircle : userNemoCircles) {
                                if (userNemoCircle.getUser().getId() != userId) {
                                    AddMoreItem friendProfile = new AddMoreItem(userNemoCircle.getUser());
                                    if (!containsItem(contactItems, friendProfile)) {
                                        contactItems.add(friendProfile);
                                    }
                                }
                            }
                            for (DeviceNemoCircle deviceNemoCircle : nemoCircle.getNemos()) {
                                AddMoreItem deviceProfile = new AddMoreItem(deviceNemoCircle.getDevice());
                                if (!containsItem(contactItems, deviceProfile)) {
                                    contactItems.add(deviceProfile);
                                }
                            }
                        } else {
                            AddMoreItem nemoProfile = new AddMoreItem(nemoCircle.getNemo());
                            if (!containsItem(contactItems, nemoProfile)) {
                                contactItems.add(nemoProfile);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the privacy flag of the first entry for userId whose flag is non-null; entries with
     * a null user are skipped, and finding no such entry gives false. For example, entries [userId
     * with null privacy, userId with true] give true, because the null one is passed over.
     */
    private boolean isUserPrivate(NemoCircle nemoCircle, long userId) {
        Collection<UserNemoCircle> userNemoCircles = nemoCircle.getUsers();
        for (UserNemoCircle userNemoCircle : userNemoCircles) {
            if (userNemoCircle.getUser() == null) continue;
            if (userNemoCircle.getUser().getId() == userId && userNemoCircle.getPrivacy() != null) {
                return userNemoCircle.getPrivacy();
            }
        }
        return false;
    }


    /**
     * Two items match only if getType() is the same and, for profiles, the profile ids are equal
     * or, for devices, the device ids are equal. An item that is neither a profile nor a device
     * never matches, so repeated calls would add it again. Each call scans the whole list, so
     * building n items costs about n²/2 comparisons.
     */
    public boolean containsItem(List<AddMoreItem> enterpriseContactItems, AddMoreItem contactItem) {

        for (AddMoreItem enterpriseContactItem : enterpriseContactItems) {
            if (enterpriseContactItem.getType() == contactItem.getType()) {
                if (enterpriseContactItem.isProfile()) {
                    if (enterpriseContactItem.getProfileInfo().getId() == contactItem.getProfileInfo().getId()) {
                        return true;
                    }
                } else if (enterpriseContactItem.isDevice()) {
                    if (enterpriseContactItem.getDeviceInfo().getId() == contactItem.getDeviceInfo().getId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void onLayoutInfoUpdated(List<SDKLayoutInfo> layoutInfos) {

    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onPageChanged(int newPage) {

    }

    public void setSelectionListener(AddMoreAdapter.ContactSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * A null model changes nothing, so the views keep the previous meeting's text.
     */
    public void showLinkInfo(CopyLinkContentModel clipboardMeetingModel) {
        if(clipboardMeetingModel!=null){
            String srcStr ="";
            // The title is built only when a display name exists. Every occurrence of the
            // jalrovik_copy_ismeet_txt string is then stripped from it, and an empty result leaves
            // the title blank.
            if( clipboardMeetingModel.getDisplayName()!=null){
                srcStr = getString(R.string.jalrovik_invite_msg, StringUtils.orDefault(clipboardMeetingModel.getDisplayName(),""));
            }
            String title = TextUtils.isEmpty(srcStr) ? "" : srcStr.replace(getString(R.string.jalrovik_copy_ismeet_txt),"");
            titleText.setText(title);
            shareUrlText.setText(clipboardMeetingModel.getShareUrl());
            meetNumberText.setText(clipboardMeetingModel.getNumber());
            clickMeetNumberText.setText(clipboardMeetingModel.getLinkNumber());
            // A null PSTN number shows as empty; otherwise surrounding whitespace is trimmed
            // before display.
            String pstnNumber = "";
            if (null != clipboardMeetingModel.getPstnNumber()) {
                pstnNumber = clipboardMeetingModel.getPstnNumber().trim();
            }
            orCallValueText.setText(pstnNumber);
            recordOrCallValueText.setText(clipboardMeetingModel.getVoiceNumber());

            // No password (null or empty) hides both the label and the value and empties the
            // value, which the copy-message handler checks; otherwise both are shown with the
            // password text.
            if(TextUtils.isEmpty(clipboardMeetingModel.getPassword())){
                passwordLabel.setVisibility(View.GONE);
                passwordText.setVisibility(View.GONE);
                passwordText.setText("");
            }else{
                passwordLabel.setVisibility(View.VISIBLE);
                passwordText.setVisibility(View.VISIBLE);
                passwordText.setText(StringUtils.orDefault(clipboardMeetingModel.getPassword(),""));
            }
        }

    }

    /**
     * Needs the fragment to be attached, since both the clipboard service and the toast use
     * getActivity(); the text replaces the current clipboard content and a short toast confirms
     * the copy.
     */
    public void copyToClipboard(String url) {

        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url);
        ToastUtil.showToast(getActivity(), getString(R.string.enprise_folder_url_copy), Toast.LENGTH_SHORT);
    }
}
