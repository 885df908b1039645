/*
 * Builds selection rows for circle members and hands the member of a tapped row button to a
 * SelectUserCallback. Unlike the sibling selection adapters, it loads only user profile pictures
 * through the image loader. For NEMO members it toggles visibility and sets the device name, but
 * loads no image. Rows are reused through a holder cached in each view's tag, and getView rebinds
 * text, visibility and the click listener on every call.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 *选择成员
 */
public class CircleSelectUserMemberAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Must be non-null when the list view asks for rows, since getCount calls size() on it
	 * directly.
	 */
	private List<NemoCircleCollModel> members = null;
	
	public ImageLoader imageLoader;
	private SelectUserCallback listener;

	final int nemoIconRes = R.drawable.ic_nemo_circle_nemo;
	final int userIconRes = R.drawable.ic_contact_detail_user_capture;
	final int checkedRes = R.drawable.icon_nemo_circle_select_mem_check;
	final int uncheckedRes = R.drawable.icon_nemo_circle_select_mem_uncheck;

	public CircleSelectUserMemberAdapter(Context context, List<NemoCircleCollModel> members, SelectUserCallback listener) {
		this.context = context;
		this.members = members;
		this.listener = listener;
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Swaps in a new list and notifies, so the list view rereads the count and rebinds the visible
	 * rows.
	 */
	public void setMembers(List<NemoCircleCollModel> members) {
		this.members = members;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	/**
	 * Ids are positions, so they are not stable across setMembers.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NemoCircleCollModel model = members.get(position);
		
		SelectUserMemberViewHolder viewHolder = null;
		// Only a missing convertView triggers inflation and child lookups. Reused rows get their
		// holder from the tag.
		if (convertView == null) {
			viewHolder = new SelectUserMemberViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.nemo_circle_select_user_member_adapter, null);
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.select_picture);
			viewHolder.pictureNemo = (ImageView) convertView.findViewById(R.id.select_picture_nemo);
			viewHolder.title = (TextView) convertView.findViewById(R.id.select_title);
			viewHolder.radio = (Button) convertView.findViewById(R.id.select_radio);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectUserMemberViewHolder) convertView.getTag();
		}
		
		// Rows of other types match neither branch and keep whatever a previous member left in the
		// reused row.
		NemoCircleCollModel.Type type = model.getType();
		if(type == NemoCircleCollModel.Type.USER) {
			viewHolder.pictureNemo.setVisibility(View.GONE);
			viewHolder.picture.setVisibility(View.VISIBLE);
			imageLoader.loadWithPlaceholder(model.getUserProfile().getProfilePicture(), viewHolder.picture, R.drawable.ic_contact_detail_user_capture);
			viewHolder.title.setText(model.getUserProfile().getDisplayName());
		} else if(type == NemoCircleCollModel.Type.NEMO) {
			// No image is loaded here, so pictureNemo shows what the layout or the last NEMO
			// member bound to this row set.
			viewHolder.pictureNemo.setVisibility(View.VISIBLE);
			viewHolder.picture.setVisibility(View.GONE);
			viewHolder.title.setText(model.getUserDevice().getDisplayName());
		} 
		
		// The listener is replaced on every bind so a reused button reports this call's model.
		// Nothing is called when the callback is null.
		viewHolder.radio.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if(listener != null)
					listener.onCallback(model);
			}
		});
		
		return convertView;
	}
	
	public interface SelectUserCallback {
		void onCallback(NemoCircleCollModel model);
	}
	
	/**
	 * Caches the four child views of a row for reuse.
	 */
	private static final class SelectUserMemberViewHolder {
		ImageView picture;
		ImageView pictureNemo;
		TextView title;
		Button radio;
	}
}
