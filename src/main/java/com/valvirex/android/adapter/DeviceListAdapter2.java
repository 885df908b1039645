/*
 * Backs a ListView whose rows are either a cloud meeting room card or a device card, chosen per
 * item by whether the wrapped item holds a room. getView inflates one layout holding both cards,
 * caches its views in a ViewHolder, then shows one card, hides the other and binds text, images
 * and click listeners. Clicks reach the activity through OnItemActionListener: the Cmr listener
 * classes and the static handle methods all call the adapter's actionListener, so
 * setActionListener should be called before rows can be tapped. updateData, setImageUrl and
 * removeDevice change the backing state and call notifyDataSetChanged to redraw.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.CommonUtils2;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.WrappedDevice;

import java.util.List;

public class DeviceListAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so removeDevice removes from the same list the caller passed in.
     */
    private List<WrappedDevice> devices = null;
    /**
     * One image URL shared by every room row, used for both the head image and the card
     * background.
     */
    private String imageUrl;

    public ImageLoader imageLoader;
    public AvatarCache avatarLoader;

    /**
     * Package-private so the Cmr click listener classes in this package can call it.
     */
    OnItemActionListener actionListener;

    /**
     * Callbacks for row controls; room actions receive the room, device actions receive the
     * device.
     */
    public interface OnItemActionListener {

        void onEnterMeetingClick(CloudMeetingRoom cmr);

        void onInviteClick(CloudMeetingRoom cmr);

        void onCmrSettingClick(CloudMeetingRoom cmr);

        void onLiveClick(CloudMeetingRoom cmr);

        void onDeviceActionClick(UserDevice device);

        void onDeviceCallClick(boolean isVisitor, UserDevice device);
    }

    /**
     * Both image loaders are singletons fetched once here and reused for every row.
     */
    public DeviceListAdapter2(Context context, List<WrappedDevice> devices, String imageUrl) {
        this.context = context;
        this.devices = devices;
        this.imageUrl = imageUrl;
        imageLoader = ImageLoader.getInstance();
        avatarLoader = AvatarCache.getInstance();
    }

    /**
     * Swaps list and image URL together and redraws once.
     */
    public void updateData(List<WrappedDevice> devices, String imageUrl) {
        this.devices = devices;
        this.imageUrl = imageUrl;
        notifyDataSetChanged();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item whose device id matches. The loop breaks right after the remove,
     * so the for-each iterator never steps over the changed list. Cmr rows carry no device and
     * are passed over.
     */
    public void removeDevice(long id) {
        for (WrappedDevice wrappedDevice : devices) {
            if (wrappedDevice.getUserDevice() != null && wrappedDevice.getUserDevice().getId() == id) {
                devices.remove(wrappedDevice);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift after a removal.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means nothing to recycle: inflate and look up every child once, then keep
        // them in the tag so reused rows skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.nemo_item_adapter, viewGroup, false);
            viewHolder.topView = view.findViewById(R.id.top_view);
            viewHolder.cmrView = view.findViewById(R.id.cmrView);
            viewHolder.cmrHeadImg = view.findViewById(R.id.cmr_head_img);
            viewHolder.bgOperationBackground = view.findViewById(R.id.bg_Operation_background);
            viewHolder.bgOperationBackgroundBlack = view.findViewById(R.id.bg_Operation_background_black);
            viewHolder.cmrDisplayName = view.findViewById(R.id.cmr_display_name);
            viewHolder.cmrNumber = view.findViewById(R.id.cmr_number);
            viewHolder.inviteView = view.findViewById(R.id.invite_view);
            viewHolder.enterMeetingView = view.findViewById(R.id.enter_meeting_view);
            viewHolder.liveView = view.findViewById(R.id.live_view);
            viewHolder.cmrItemSetting = view.findViewById(R.id.cmr_item_setting);
            viewHolder.xiaoyuLiveRedtip = view.findViewById(R.id.xiaoyu_live_redtip);
            viewHolder.deviceView = view.findViewById(R.id.deviceView);
            viewHolder.nemoDisplayName = view.findViewById(R.id.nemo_display_name);
            viewHolder.nemoNumber = view.findViewById(R.id.nemo_number);
            viewHolder.nemoAvatar = view.findViewById(R.id.nemo_avatar);
            viewHolder.actionItemSetting = view.findViewById(R.id.action_item_setting);
            viewHolder.makeCall = view.findViewById(R.id.make_call);
            viewHolder.nemoNettoolAdvice = view.findViewById(R.id.nemo_nettool_advice);
            viewHolder.goNemoSetting = view.findViewById(R.id.goNemoSetting);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The top view is hidden for every row on each bind.
        viewHolder.topView.setVisibility(View.GONE);
        WrappedDevice wrappedDevice = devices.get(i);
        //按照cmr的数据,不属于cmr就按照nemo的数据
        if (wrappedDevice.getCmr() != null) {
            CloudMeetingRoom cmr = wrappedDevice.getCmr();
            // Both cards live in every row and a recycled view may have shown the other kind, so
            // each branch sets both visibilities.
            viewHolder.deviceView.setVisibility(View.GONE);
            viewHolder.cmrView.setVisibility(View.VISIBLE);
            // The red tip is set on each bind, never left over from a recycled row.
            viewHolder.xiaoyuLiveRedtip.setVisibility(wrappedDevice.isXiaoyuLiveRedtipVisibility() ? View.VISIBLE : View.GONE);

            viewHolder.cmrDisplayName.setText(cmr.getDisplayName());
            viewHolder.cmrNumber.setText(context.getString(R.string.cmr_default_number_text, cmr.getMeetingNumber()));
            imageLoader.loadWithPlaceholder(imageUrl, viewHolder.cmrHeadImg,
                    R.drawable.ic_contact_detail_user_capture);
            // With a non-blank URL the black overlay is shown over the loaded background;
            // otherwise the overlay is hidden and a fixed drawable is used.
            if (CommonUtils2.isNotBlank(imageUrl)) {
                viewHolder.bgOperationBackgroundBlack.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadWithPlaceholderOptional(imageUrl, viewHolder.bgOperationBackground, R.drawable.bg_contact_top_gray, true);
            } else {
                viewHolder.bgOperationBackgroundBlack.setVisibility(View.GONE);
                viewHolder.bgOperationBackground.setImageResource(R.drawable.bg_cmr_first_tab);
            }

            // Listeners are replaced on each bind because a recycled row still holds listeners
            // bound to its previous room.
            viewHolder.cmrItemSetting.setOnClickListener(CmrSettingClickListener.create(this, cmr));
            viewHolder.inviteView.setOnClickListener(CmrInviteClickListener.create(this, cmr));
            viewHolder.enterMeetingView.setOnClickListener(CmrEnterClickListener.create(this, cmr));
            viewHolder.liveView.setOnClickListener(CmrLiveClickListener.create(this, cmr));
        } else {
            // Any item without a room is treated as a device; its device is dereferenced without a
            // null check.
            UserDevice userDevice = wrappedDevice.getUserDevice();

            viewHolder.cmrView.setVisibility(View.GONE);
            viewHolder.deviceView.setVisibility(View.VISIBLE);

            viewHolder.nemoDisplayName.setText(userDevice.getDisplayName());
            viewHolder.nemoNumber.setText(context.getString(R.string.prompt_nemo_number_show, wrappedDevice.getUserDevice().getNemoNumber()));
            avatarLoader.loadAvatar2(context, userDevice.getAvatar(), viewHolder.nemoAvatar,
                    R.drawable.ic_nemo_avatar2, R.drawable.ic_nemo_avatar2);
            viewHolder.nemoNettoolAdvice.setVisibility(wrappedDevice.isHaveNettooleAdvice() ? View.VISIBLE : View.GONE);
            // Privacy items get the circle settings icon; others get the right-arrow icon.
            viewHolder.goNemoSetting.setImageResource(wrappedDevice.isPrivacy() ? R.drawable.ic_nemo_circle_setting : R.drawable.ic_editor_right);

            viewHolder.actionItemSetting.setOnClickListener(DeviceClickListener.create(this, userDevice));
            // A device whose config grants observer permission shows the watch label; a missing
            // config or no permission shows the call label.
            if (userDevice.getConfig() != null && userDevice.getConfig().isHasObserverPermission()) {
                viewHolder.makeCall.setText(context.getString(R.string.cmr_action_watch_text));
            } else {
                viewHolder.makeCall.setText(context.getString(R.string.make_call_text));
            }
            viewHolder.makeCall.setOnClickListener(UserDeviceClickListener.create(this, userDevice));
        }
        return view;
    }

    // Click handlers for the device row's settings and call buttons.
    static void handleDeviceSettingClick(DeviceListAdapter2 adapter, UserDevice device, View view) {
        // Forwards the settings tap with its device to the listener.
        adapter.actionListener.onDeviceActionClick(device);
    }

    static void handleDeviceCallClick(DeviceListAdapter2 adapter, UserDevice device, View view) {
        // The observer permission is passed as isVisitor, with a missing config counting as false,
        // matching the label chosen in getView.
        adapter.actionListener.onDeviceCallClick(device.getConfig() != null ? device.getConfig().isHasObserverPermission() : false, device);
    }

    /**
     * Holds the child views found once at inflation so recycled rows are rebound without lookups.
     */
    private static final class ViewHolder {
        RelativeLayout topView;

        LinearLayout cmrView;
        ImageView cmrHeadImg;
        ImageView bgOperationBackground;
        ImageView bgOperationBackgroundBlack;

        TextView cmrDisplayName;
        TextView cmrNumber;
        RelativeLayout inviteView;
        ImageView cmrItemSetting;
        RelativeLayout enterMeetingView;
        RelativeLayout liveView;
        ImageView xiaoyuLiveRedtip;

        LinearLayout deviceView;
        TextView nemoDisplayName;
        TextView nemoNumber;
        ImageView nemoAvatar;
        RelativeLayout actionItemSetting;
        TextView makeCall;
        ImageView nemoNettoolAdvice;
        ImageView goNemoSetting;
    }


    /**
     * Must be set before a row click, since every click handler calls this listener.
     */
    public void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
