/*
 * Shows user profiles as invitation rows, each with an avatar, an invite message, a name, a phone
 * line and an action icon that reflects the user's state. Rows are recycled through an
 * InviteViewHolder kept in the view tag. setUsers replaces the list and triggers a redraw.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.UserProfile;

import java.util.List;

public class NewInvitesAdapter extends BaseAdapter {
	private Context context;
	private List<UserProfile> users = null;
	public ImageLoader imageLoader;
	/**
	 * These drawable ids are used by getView: one is the avatar fallback for a profile with no
	 * picture, and two are action icons chosen by user state.
	 */
	final int placeholderIcon = R.drawable.ic_contact_detail_user_capture;
	final int checkedIcon = R.drawable.icon_nemo_circle_select_mem_check;
	final int uncheckedIcon = R.drawable.icon_nemo_circle_select_mem_uncheck;

	public NewInvitesAdapter(Context context, List<UserProfile> users) {
		super();
		this.context = context;
		this.users = users;
		imageLoader = ImageLoader.getInstance();
	}

	public void setUsers(List<UserProfile> users) {
		this.users = users;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null, since the constructor and setUsers store whatever they are
		// given.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = null;
		InviteViewHolder inviteViewHolder = null;
		if (view == null) {
			inviteViewHolder = new InviteViewHolder();
			// The layout is inflated with no parent; the five child views are looked up once and
			// cached in the holder for reuse.
			itemView = LayoutInflater.from(context).inflate(R.layout.new_invites_adapter, null);
			inviteViewHolder.inviteMsgView = (TextView) itemView.findViewById(R.id.join_nemo_circle);
			inviteViewHolder.headImage = (ImageView) itemView.findViewById(R.id.head_img);
			inviteViewHolder.nameText = (TextView) itemView.findViewById(R.id.user_name);
			inviteViewHolder.phoneText = (TextView) itemView.findViewById(R.id.user_phone);
			inviteViewHolder.actionImage = (ImageView) itemView.findViewById(R.id.action_button);
			itemView.setTag(inviteViewHolder);
		} else {
			itemView = view;
			inviteViewHolder = (InviteViewHolder) itemView.getTag();
		}
		UserProfile user = this.users.get(position);
		// The loader is called only for a non-empty picture URL. Otherwise the head image is set
		// to the placeholder icon.
		if (!TextUtils.isEmpty(user.getProfilePicture())) {
			imageLoader.loadWithPlaceholder(user.getProfilePicture(), inviteViewHolder.headImage, 0);
		} else {
			inviteViewHolder.headImage.setImageResource(placeholderIcon);
		}
		// The display name fills the new_invite_msg format string and is also shown alone in
		// nameText; the cell phone goes through new_invite_phone the same way.
		inviteViewHolder.inviteMsgView.setText(context.getResources().getString(R.string.new_invite_msg,
				user.getDisplayName()));
		inviteViewHolder.nameText.setText(user.getDisplayName());
		inviteViewHolder.phoneText.setText(context.getResources().getString(R.string.new_invite_phone,
				user.getCellPhone()));
		// State 4 selects the checked icon and state 1 the unchecked one. For any other state no
		// icon is set here, so a recycled row keeps the icon it showed before.
		if (user.getState() == 4){
			inviteViewHolder.actionImage.setImageResource(checkedIcon);
		}else if (user.getState() == 1){
			inviteViewHolder.actionImage.setImageResource(uncheckedIcon);
		}
		return itemView;
	}

	private static final class InviteViewHolder {
		TextView inviteMsgView;
		ImageView headImage;
		TextView nameText;
		TextView phoneText;
		ImageView actionImage;
	}
}
