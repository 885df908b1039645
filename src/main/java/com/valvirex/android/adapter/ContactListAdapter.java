/*
 * Feeds a ListView one flat list in which every department comes first and every member follows,
 * both held in lists owned by the adapter and refilled by setData. A position below the department
 * count is a department row; any later position has that count subtracted to index the members,
 * and getItem, getItemViewType and getView all use this same split. Both row kinds inflate one
 * shared layout, with a ViewHolder cached in the view's tag. getView toggles fields per kind and,
 * for members, chooses the avatar source and state display from the client type.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	/**
	 * The adapter owns this list: setData copies elements into it, so replacing or resizing the
	 * caller's list afterwards does not change the rows.
	 */
	private List<AllDepartments.DepartmentsBean> departments;
	
	private List<DepartmentsMumber> members;

	/**
	 * getViewTypeCount reports 2, and the list view expects types in the range 0 to count-1, so
	 * these two values must stay 0 and 1.
	 */
	private static final int TYPE_DEPARTMENT = 0;
	private static final int TYPE_MEMBER = 1;

	private final AvatarCache imageHelper = AvatarCache.getInstance();
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;

	public ContactListAdapter(Context context) {
		this.context = context;
		this.departments = new ArrayList<AllDepartments.DepartmentsBean>() ;
		this.members = new ArrayList<DepartmentsMumber>() ;
	}

	/**
	 * A null argument keeps the matching list as it was, while an empty list clears it, so
	 * setData(null, newMembers) replaces only the members. notifyDataSetChanged runs in every
	 * case, so the list view recounts and redraws.
	 */
	public void setData(List<AllDepartments.DepartmentsBean> departments, List<DepartmentsMumber> departmentsMumber) {
		if (departments != null) {
			this.departments.clear();
			this.departments.addAll(departments);
		}
		if (departmentsMumber != null) {
			this.members.clear();
			this.members.addAll(departmentsMumber);
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 3 departments and 5 members give 8 rows, with positions 0-2 as departments and
		// 3-7 as members.
		return departments.size() + members.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < departments.size()) {
			return departments.get(position);
		}
		// Members sit after the departments, so position 4 with 3 departments reads
		// members.get(1).
		return members.get(position - departments.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < departments.size()) {
			return TYPE_DEPARTMENT;
		}
		return TYPE_MEMBER;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both kinds share the same layout, and a recycled view may last have shown the other
		// kind, so each branch below sets the visibility of the fields it uses.
		int type = getItemViewType(position);
		ViewHolder holder;
		// A new view is inflated only when the list view has none to recycle; the holder stored as
		// the tag spares the findViewById calls on every later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.contact_list_adapter_view, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.filenameView = (TextView) convertView.findViewById(R.id.filename);
			holder.stateView = (TextView) convertView.findViewById(R.id.state);
			holder.accountView = (TextView) convertView.findViewById(R.id.account);
			holder.iconState = (ImageView) convertView.findViewById(R.id.icon_state);
			holder.headImage = (RoundedImageView) convertView.findViewById(R.id.contact_head_img);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.img_right_arraw);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case TYPE_DEPARTMENT: {
			AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) getItem(position);
			holder.filenameView.setText(department.getName());
			holder.stateView.setVisibility(View.GONE);
			holder.iconState.setVisibility(View.GONE);
			holder.accountView.setVisibility(View.GONE);
			holder.filenameView.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.GONE);
			break;
		}
		case TYPE_MEMBER: {
			DepartmentsMumber member = (DepartmentsMumber) getItem(position);
			holder.arrowView.setVisibility(View.GONE);
			holder.accountView.setVisibility(View.VISIBLE);
			holder.filenameView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.VISIBLE);
			// The phone is preferred when non-empty; otherwise the number field fills the account
			// line.
			String number = TextUtils.isEmpty(member.getPhone()) ? member.getNumber() : member.getPhone();
			holder.nameView.setText(member.getName());
			holder.accountView.setText(number);
				
			// Client type 0 gets an oval avatar loaded from the member's avatar URL with a
			// placeholder drawable. The state views are hidden first and then handed to
			// ContactUtils.updateDeviceState, which may set them again.
			if (member.getClientType() == 0) {
				/** 用户头像 */
				holder.headImage.setOval(true);
				imageHelper.cancel(holder.headImage);
				imageLoader.loadWithPlaceholder(member.getAvatar(), holder.headImage, R.drawable.ic_contact_detail_user_capture);
				holder.stateView.setVisibility(android.view.View.GONE);
				holder.iconState.setVisibility(android.view.View.GONE);
				ContactUtils.updateDeviceState(member, holder.iconState, holder.stateView);
			} else {
				// Any non-zero type gets a non-oval image. The three DeviceType checks map to
				// fixed drawables, and any other type goes to the AvatarCache loaders with
				// fallback drawables.
				holder.headImage.setOval(false);
				imageLoader.load(holder.headImage);
				imageHelper.cancel(holder.headImage);
				if (DeviceType.isH323(member.getClientType())) {
					holder.headImage.setImageResource(R.drawable.ic_h323_small);
				} else if (DeviceType.isTVBox(member.getClientType())) {
					holder.headImage.setImageResource(R.drawable.ic_ce_small);
				} else if (DeviceType.isBruce(member.getClientType())) {
					holder.headImage.setImageResource(R.drawable.ic_me_small);
				} else {
					imageHelper.loadMemberAvatar(context, member.getAvatar(), holder.headImage,
							R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
					imageHelper.loadBigAvatar(context, member.getAvatar(), holder.headImage,
							R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);

				}

				// Only the HARD, BRUCE and TVBOX values show the state icon and text, filled by
				// ContactUtils.updateDeviceState; every other non-zero type hides both.
				if (member.getClientType() == DeviceType.HARD.getValue() || member.getClientType() == DeviceType.BRUCE.getValue() || member.getClientType() == DeviceType.TVBOX.getValue()) {
					holder.stateView.setVisibility(View.VISIBLE);
					holder.iconState.setVisibility(View.VISIBLE);
					ContactUtils.updateDeviceState(member, holder.iconState, holder.stateView);
				} else {
					holder.stateView.setVisibility(View.GONE);
					holder.iconState.setVisibility(View.GONE);
				}
			}
			break;
		}
		}
		return convertView;
	}

	/**
	 * Views are looked up once per inflated row and reused for as long as the list view recycles
	 * that row.
	 */
	final static class ViewHolder {
		TextView nameView;
		TextView filenameView;
		TextView stateView;
		TextView accountView;
		ImageView iconState;
		RoundedImageView headImage;
		ImageView arrowView;
	}

}
