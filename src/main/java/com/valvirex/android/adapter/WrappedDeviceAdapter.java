/*
 * Lists wrapped devices. Each row shows the underlying user device's name and large avatar, plus a
 * right-hand icon chosen by the wrapper's privacy flag. Tapping a row's setting area opens that
 * device's settings through DeviceSettingClickListener, which reads this adapter's context. Rows
 * are inflated against the parent without being attached, and reused through a holder stored in
 * the tag.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.WrappedDevice;

import java.util.List;

/**
 * 我的NEMO 列表适配器
 */
public class WrappedDeviceAdapter extends BaseAdapter {

	/**
	 * Package-private so DeviceSettingClickListener can build and start its intent from it.
	 */
	Context context;
	private List<WrappedDevice> devices;
	private ImageLoader imageLoader;
	private AvatarCache imageCache;

	public WrappedDeviceAdapter(Context context, List<WrappedDevice> devices) {

		this.context = context;
		this.devices = devices;
		imageLoader = ImageLoader.getInstance();
		imageCache = AvatarCache.getInstance();
	}

	public void setDevices(List<WrappedDevice> devices) {

		this.devices = devices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list view asks for no rows and getView never calls
		// get on a null list.
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for a null list. Otherwise the position must be within getCount.
		return devices == null ? null : devices.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WrappedDeviceViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new WrappedDeviceViewHolder();
			// Passing the parent with attachToRoot false keeps the row's layout params from XML
			// without adding the view to the parent here.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_nemo_item, parent, false);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.nemo_item_icon);
			viewHolder.admin = (TextView) convertView.findViewById(R.id.nemo_admin);
			viewHolder.setRightButton = (ImageView) convertView.findViewById(R.id.nemo_set_right_btn);
			viewHolder.settingContainer = convertView.findViewById(R.id.nemo_setting_container);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WrappedDeviceViewHolder) convertView.getTag();
		}

		WrappedDevice device = devices.get(position);
		UserDevice userDevice = device.getUserDevice();
		// Name, avatar and settings click come from the user device; without one they are reset.
		if (userDevice != null) {
			viewHolder.admin.setText(userDevice.getDisplayName());
            imageCache.loadBigAvatar(context,userDevice.getAvatar(), viewHolder.icon, 
                    R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);
			// A new listener per bind ties the reused setting area to this row's device.
			viewHolder.settingContainer.setOnClickListener(DeviceSettingClickListener.create(this,userDevice));
		} else {
			viewHolder.admin.setText("");
			viewHolder.icon.setImageResource(R.drawable.ic_nemo_big);
			viewHolder.settingContainer.setOnClickListener(null);
		}
		// Set outside the null check, so a reused row always reflects this wrapper's privacy flag.
		// Privacy rows get the circle-setting icon, and the rest get the editor icon.
		viewHolder.setRightButton.setImageResource(device.isPrivacy() ? R.drawable.ic_nemo_circle_setting
		        : R.drawable.ic_editor_right);

		return convertView;
	}

	private class WrappedDeviceViewHolder {
		ImageView icon;
		TextView admin;
		ImageView setRightButton;
		View settingContainer;
	}

}
