/*
 * Lists recorded video files. Each row shows a thumbnail, a name that falls back to the start-time
 * text, the date, the duration, the device name, a shared label when the file has a public id, and
 * either a play icon or a processing overlay. A row shows a month header when it is the first file
 * carrying its month label. Row 0 also asks the IServiceAIDL for the user's storage space and
 * shows a tappable usage line that opens StorageSpaceActivity with that space. Callers keep the
 * rows current through setFiles, removeFile and the update methods, which change files in place
 * and redraw.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.StorageSpaceActivity;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class VodFileAdapter extends BaseAdapter {
	protected final Context context;
	protected List<VodFile> files;
	/**
	 * This must be set through setSpaceService before row 0 is bound, because getView calls it
	 * directly when binding that row.
	 */
	protected IServiceAIDL spaceService = null;
	/**
	 * This is written by setStorageSpace and also by each bind of row 0 whenever the service call
	 * returns. The click listener reads the field at click time.
	 */
	private VodStorageSpace storageSpace = null;
	private final LayoutInflater inflater;
	private ImageLoader imageLoader;
	private final int placeholderIcon = R.drawable.bg_contact_detail_background;
	static final int TYPE_HEADER = 0;
	static final int TYPE_ITEM = 1;

	@Override
	public Object getItem(int position) {
		return getFile(position);
	}

	public VodFileAdapter(Context context, List<VodFile> files) {
		this.context = context;
		this.files = files;
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	public VodFile getFile(int index) {
		return files.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the file's favorite id rather than its position, so it follows the file when
		// the list changes.
		return files.get(index).getFavoriteId();
	}

	/**
	 * List.remove relies on VodFile.equals and drops only the first match; the list is redrawn
	 * even when it was null or empty.
	 */
	public void removeFile(VodFile file) {
		if (files != null && files.size() > 0) {
			files.remove(file);
		}
		notifyDataSetChanged();
	}

	public void setSpaceService(IServiceAIDL spaceService) {
		this.spaceService = spaceService;
	}

	/**
	 * Every file with a matching favorite id is updated, not only the first; with no match the
	 * list stays unchanged but still redraws.
	 */
	public void updatePublicId(long fId, String publicId) {
		if (files != null && files.size() > 0) {
			for (VodFile file : files) {
				if (file.getFavoriteId() == fId) {
					file.setPublicID(publicId);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void updateDisplayName(long fId, String displayName) {
		if (files != null && files.size() > 0) {
			for (VodFile file : files) {
				if (file.getFavoriteId() == fId) {
					file.setDisplayName(displayName);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void setFiles(List<VodFile> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	/**
	 * A bind of row 0 may replace this value with a fresh one from the service.
	 */
	public void setStorageSpace(VodStorageSpace storageSpace) {
		this.storageSpace = storageSpace;
		notifyDataSetChanged();
	}

	static final class VodViewHolder {
		ImageView previewImage;
		TextView nameText;
		TextView dateText;
		TextView durationText;
		TextView monthText;
		TextView durationPercentText;
		View monthLayout;
		TextView deviceNameText;
		TextView sharedText;
		ImageView processingBg;
		TextView processingText;
		ImageView playIcon;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View itemView = null;
		VodViewHolder viewHolder = null;
		final VodFile file = files.get(position);
		if (convertView == null) {
			viewHolder = new VodViewHolder();
			itemView = inflater.inflate(R.layout.fragment_recording_list_item, parent, false);
			viewHolder.previewImage = (ImageView) itemView.findViewById(R.id.vod_list_item_preview);
			viewHolder.nameText = (TextView) itemView.findViewById(R.id.vod_list_item_name);
			viewHolder.dateText = (TextView) itemView.findViewById(R.id.vod_list_item_date);
			viewHolder.durationText = (TextView) itemView.findViewById(R.id.vod_list_item_duration);
			viewHolder.monthText = (TextView) itemView.findViewById(R.id.vod_list_item_month);
			viewHolder.durationPercentText = (TextView) itemView.findViewById(R.id.vod_duration_percent);
			viewHolder.monthLayout = itemView.findViewById(R.id.vod_list_item_month_layout);
			viewHolder.deviceNameText = (TextView) itemView.findViewById(R.id.vod_list_item_device_name);
			viewHolder.sharedText = (TextView) itemView.findViewById(R.id.vod_list_item_shared);
			viewHolder.processingBg = (ImageView) itemView.findViewById(R.id.vod_list_item_processing_bg);
			viewHolder.processingText = (TextView) itemView.findViewById(R.id.vod_list_item_processing);
			viewHolder.playIcon = (ImageView) itemView.findViewById(R.id.vod_list_item_play);

			itemView.setTag(viewHolder);
		} else {
			itemView = convertView;
			viewHolder = (VodViewHolder) itemView.getTag();
		}
		// An empty or null display name falls back to the start-time text, which also fills the
		// date line.
		String displayName = TextUtils.isEmpty(file.getDisplayName()) ? file.getStartTimeText() : file
				.getDisplayName();
		viewHolder.dateText.setText(file.getStartTimeText());
		viewHolder.nameText.setText(displayName);
		viewHolder.durationText.setText(file.getDurationString());
		viewHolder.deviceNameText.setText(file.getDeviceName());
		// With no thumbnail URL the drawable is cleared and the background image shows through, so
		// a recycled row does not keep another file's thumbnail.
		if (file.getHttpThumbnail() != null) {
			imageLoader.loadWithPlaceholder(file.getHttpThumbnail(), viewHolder.previewImage, placeholderIcon);
		} else {
			viewHolder.previewImage.setImageDrawable(null);
			viewHolder.previewImage.setBackgroundResource(R.drawable.bg_contact_detail_background);
		}

		if (TextUtils.isEmpty(file.getPublicID())) {
			viewHolder.sharedText.setVisibility(View.GONE);
		} else {
			viewHolder.sharedText.setVisibility(View.VISIBLE);
		}

		// the month header is shown only on the first item of each month
		String monthLabel = getMonthLabelAt(position);
		if (position == indexOfMonth(monthLabel)) {
			viewHolder.monthLayout.setVisibility(View.VISIBLE);
			viewHolder.monthText.setText(file.getMonthLabel());
		} else {
			viewHolder.monthLayout.setVisibility(View.GONE);
		}
		// Only row 0 carries the storage line. It is fetched again from the service on each bind
		// of that row, and a RemoteException leaves the previous storageSpace in place.
		if (position == 0) {
			try {
				storageSpace = spaceService.getMyStorageSpace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (storageSpace != null) {
				// Used at or above total picks vod_list_user_duration_full, for example used 100
				// and total 100; anything lower picks vod_list_user_duration.
				if (storageSpace.getUsed() >= storageSpace.getTotal()) {
					viewHolder.durationPercentText.setText(context.getResources().getString(
							R.string.vod_list_user_duration_full));
				} else {
					viewHolder.durationPercentText.setText(context.getResources().getString(
							R.string.vod_list_user_duration));
				}
				viewHolder.durationPercentText.setVisibility(View.VISIBLE);
				viewHolder.durationPercentText.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						// VdsAgent receives the click first; the storage screen then opens with
						// the space passed as the m_storage Parcelable extra.
						VdsAgent.onClick(this, v);
						Intent intent = new Intent(context, StorageSpaceActivity.class);
						intent.putExtra("m_storage", (Parcelable) storageSpace);
						context.startActivity(intent);
					}
				});
			}
		} else {
			viewHolder.durationPercentText.setVisibility(View.GONE);
		}
		
		// State 0 shows the processing overlay and hides the play icon; any other state does the
		// reverse.
		if (file.getState() == 0) {
			viewHolder.playIcon.setVisibility(View.GONE);
			viewHolder.processingBg.setVisibility(View.VISIBLE);
			viewHolder.processingText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.processingBg.setVisibility(View.GONE);
			viewHolder.processingText.setVisibility(View.GONE);
			viewHolder.playIcon.setVisibility(View.VISIBLE);
		}
		return itemView;
	}

	public String getMonthLabelAt(int index) {
		VodFile vodFile = files.get(index);
		return vodFile.getMonthLabel();
	}

	public int indexOfMonth(String month) {
		// This is a linear scan over all files, so binding one row costs O(n) and binding every
		// row costs O(n²).
		for (int i = 0; i < getCount(); i++) {
			VodFile vodFile = files.get(i);
			String lable = vodFile.getMonthLabel();
			if (lable != null && lable.equals(month)) {
				return i;
			}
		}
		return -1;
	}
}
