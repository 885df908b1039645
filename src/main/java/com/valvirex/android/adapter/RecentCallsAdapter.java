/*
 * Shows call history records as rows with a call status icon, an avatar, the display name, the
 * dialed number and the start time as hours and minutes. Records may be null: isEmpty, getCount
 * and getItem all treat a null or empty list as zero rows. The avatar is chosen by call type for
 * records with a negative device type, and through IconType lookups otherwise. setRecords only
 * stores the list, so a redraw needs a separate notifyDataSetChanged call.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.IconType;
import com.valvirex.android.view.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecentCallsAdapter extends BaseAdapter {

	public ImageLoader imageLoader;
	private Context context;
	private List<CallRecord> records;
	/**
	 * One formatter is reused for all rows. "HH:mm" gives a 24-hour clock in the device's default
	 * time zone, so a start at 2:05 pm prints as 14:05, and Locale.US keeps the digits ASCII.
	 */
	private final SimpleDateFormat timeFormat;

	public RecentCallsAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	}

	public List<CallRecord> getRecords() {
		return records;
	}

	public void setRecords(List<CallRecord> records) {
		this.records = records;
	}

	@Override
	public boolean isEmpty() {
		return records == null || records.size() == 0;
	}
	
	@Override
	public int getCount() {
		// Returning 0 for a null list means the AdapterView never calls getView for this adapter.
		return isEmpty() ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return isEmpty() ? null : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CallViewHolder holder;

		// Only a fresh row is inflated and given a holder. The tag is then read on both paths, so
		// any reused row must have come from this adapter.
		if (convertView == null) {
			holder = new CallViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.recent_list_item, null);
			holder.callStateIcon = (ImageView) view.findViewById(R.id.call_state);
			holder.callHeader = (RoundedImageView) view.findViewById(R.id.call_header);
			holder.callerName = (TextView) view.findViewById(R.id.caller_name);
			holder.callerNumber = (TextView) view.findViewById(R.id.caller_number);
			holder.callerTime = (TextView) view.findViewById(R.id.caller_time);

			view.setTag(holder);
		}

		holder = (CallViewHolder) view.getTag();

		if (!isEmpty()) {
			CallRecord record = records.get(position);

			// Status 1, 2 and 3 pick call_out_icon, call_in_icon and uncall_icon; any other value
			// falls back to call_out_icon. The icon is set as the background, not as the image
			// source.
			if (record.getCallStatus() == 1) {
				holder.callStateIcon.setBackgroundResource(R.drawable.call_out_icon);
			} else if (record.getCallStatus() == 2) {
				holder.callStateIcon.setBackgroundResource(R.drawable.call_in_icon);
			} else if (record.getCallStatus() == 3) {
				holder.callStateIcon.setBackgroundResource(R.drawable.uncall_icon);
			} else {
				holder.callStateIcon.setBackgroundResource(R.drawable.call_out_icon);
			}
			
			// With a negative device type, the call type switch picks the avatar. Cases 2 and 3
			// try the user picture URL with different placeholders, the other listed cases load
			// fixed drawables, and any other call type leaves the previous avatar.
			if(record.getDeviceType() < 0) {
				// original way to display icon
				if (imageLoader != null) {
					switch (record.getCallType()) {
					case 1:
						imageLoader.loadResource(holder.callHeader, R.drawable.ic_nemo_circle_nemo);
						break;
					case 2:
						imageLoader.loadWithPlaceholder(record.getUserPictureUrl(), holder.callHeader,
								R.drawable.ic_contact_detail_user_capture);
						break;
					case 3:
						imageLoader.loadWithPlaceholder(record.getUserPictureUrl(), holder.callHeader,
								R.drawable.ic_conference_pic);
						break;
					case 4:
						imageLoader.loadResource(holder.callHeader, R.drawable.ic_nemo_group);
						break;
					case 5:
						imageLoader.loadResource(holder.callHeader, R.drawable.ic_h323_small);
						break;
					case 6:
						imageLoader.loadResource(holder.callHeader, R.drawable.ic_me_small);
						break;
					case 7:
						imageLoader.loadResource(holder.callHeader, R.drawable.ic_me_small);
						break;
					default:
						break;
					}
				}
			} else {
				// use device type to find the icon
				int deviceTypeIconId = IconType.getIcon(record.getDeviceType());
				// A conference device type loads the picture with the device icon as placeholder.
				// A user device type uses loadWithPlaceholders with the same icon in both slots.
				// Any other type shows only the icon.
				if (IconType.isConference(record.getDeviceType())) {
					imageLoader.loadWithPlaceholder(record.getUserPictureUrl(), holder.callHeader,
							deviceTypeIconId);
				} else if (IconType.isUser(record.getDeviceType())) {
					imageLoader.loadWithPlaceholders(record.getUserPictureUrl(), holder.callHeader,
							deviceTypeIconId, deviceTypeIconId);
				} else {
					imageLoader.loadResource(holder.callHeader, deviceTypeIconId);
				}
			}

			holder.callerName.setText(record.getDisplayName());
			holder.callerNumber.setText(record.getDailNumber());

			// getStartTime is read as milliseconds since the epoch, which is what the Date(long)
			// constructor expects.
			Date date = new Date(record.getStartTime());

			String time = timeFormat.format(date);
			holder.callerTime.setText(time);

		}

		return view;
	}

	class CallViewHolder {
		ImageView callStateIcon;
		RoundedImageView callHeader;
		TextView callerName;
		TextView callerNumber;
		TextView callerTime;
	}
}
