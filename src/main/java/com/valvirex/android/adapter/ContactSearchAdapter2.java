/*
 * Adapts departments and then members into one flat ListView list, kept in lists the adapter owns
 * and refilled by setData together with a string map. Positions below the department count are
 * departments; the rest index members after that count is subtracted, and getItemViewType, getItem
 * and getView share this split. Rows reuse one layout through a ViewHolder stored in the view's
 * tag. Member rows choose the avatar source, the secondary text line and whether to show state
 * from the client type.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearchAdapter2 extends BaseAdapter {
	/**
	 * Filled only through setData, which copies elements in, so the caller's list can change later
	 * without affecting the rows.
	 */
	private List<AllDepartments.DepartmentsBean> departments;
	
	private List<DepartmentsMumber> members;

	/**
	 * These must stay 0 and 1, because getViewTypeCount reports 2 and the list view requires types
	 * below that count.
	 */
	private static final int TYPE_DEPARTMENT = 0;
	private static final int TYPE_MEMBER = 1;

	private final AvatarCache imageHelper = AvatarCache.getInstance();
	private final ImageLoader imageLoader;
    private Map<String, String> extraInfo;

	private Context context;
	
	public ContactSearchAdapter2(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		this.departments = new ArrayList<AllDepartments.DepartmentsBean>() ;
		this.members = new ArrayList<DepartmentsMumber>() ;
		extraInfo = new HashMap<>();
	}

	/**
	 * Each null argument leaves its collection unchanged, while a non-null one, even if empty,
	 * replaces the contents. For example, setData(null, members, null) swaps only the members. The
	 * adapter then notifies so the list view re-queries.
	 */
	public void setData(List<AllDepartments.DepartmentsBean> departments, List<DepartmentsMumber> departmentMumber, Map<String, String> extraInfo) {
		if (departments != null) {
			this.departments.clear();
			this.departments.addAll(departments);
		}
		if (departmentMumber != null) {
			this.members.clear();
			this.members.addAll(departmentMumber);
		}
		if (extraInfo != null) {
			this.extraInfo.clear();
			this.extraInfo.putAll(extraInfo);
		}
		this.notifyDataSetChanged();
	}

    public boolean isDepartmentsEmpty() {
        return departments == null || departments.size() == 0;
    }

    public boolean isMembersEmpty() {
        return members == null || members.size() == 0;
    }

	@Override
	public int getCount() {
		// The constructor assigns both lists, so this sums the two sizes; for example, 2
		// departments and 0 members give 2 rows.
		return (isDepartmentsEmpty() ? 0 : departments.size()) + (isMembersEmpty() ? 0 : members.size());
	}

	@Override
	public Object getItem(int position) {
		if (position < departments.size()) {
			return isDepartmentsEmpty() ? null : departments.get(position);
		}
		// The member index is the position minus the department count, so position 3 with 2
		// departments reads members.get(1).
		return members.get(position - (isDepartmentsEmpty() ? 0 : departments.size()));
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
		// The row type decides whether getItem's result is cast to a department or to a member
		// below.
		int type = getItemViewType(position);
		ViewHolder holder;
		// A fresh layout is inflated only when nothing can be recycled; later reuses get their
		// views from the holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.contact_search_adapter_view, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
			holder.stateView = (TextView) convertView.findViewById(R.id.state);
		    holder.iconState = (ImageView) convertView.findViewById(R.id.icon_state);
			holder.headImage = (RoundedImageView) convertView.findViewById(R.id.contact_head_img);
			holder.phoneView = (TextView) convertView.findViewById(R.id.phone_add_department);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case TYPE_DEPARTMENT: {
			AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) getItem(position);
			holder.nameView.setText(department.getName());

			break;
		}
		case TYPE_MEMBER: {
			DepartmentsMumber member = (DepartmentsMumber) getItem(position);
			// Client type 0 gets an oval avatar loaded from its URL with a placeholder drawable.
			// Its state icon and text are always hidden.
			if (member.getClientType() == 0) {
				/** 用户头像 */
				holder.headImage.setOval(true);
				holder.nameView.setText(member.getName());
                imageHelper.cancel(holder.headImage);
				imageLoader.loadWithPlaceholder(member.getAvatar(), holder.headImage, R.drawable.ic_contact_detail_user_capture);

				String number = TextUtils.isEmpty(member.getPhone()) ? member.getPhone() : member.getPhone() + "/" + member.getDepartmentName();
				holder.phoneView.setText(number);


				holder.nameView.setText(member.getName());
				holder.stateView.setVisibility(android.view.View.GONE);
				holder.iconState.setVisibility(android.view.View.GONE);
			} else {
				// Non-zero types get a non-oval image. The three DeviceType checks give fixed
				// drawables, and any other type falls to AvatarCache with fallback drawables.
				holder.headImage.setOval(false);
				imageLoader.load(holder.headImage);
				imageHelper.cancel(holder.headImage);
				if (DeviceType.isH323(member.getClientType())) {
					holder.headImage.setImageResource(R.drawable.ic_h323_small);
				} else if (DeviceType.isTVBox(member.getClientType())) {
					holder.headImage.setImageResource(R.drawable.ic_ce_small);
				} else if (DeviceType.isBruce(member.getClientType())){
					holder.headImage.setImageResource(R.drawable.ic_me_small);
				} else  {
					imageHelper.loadMemberAvatar(context, member.getAvatar(), holder.headImage,
							R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
					imageHelper.loadBigAvatar(context, member.getAvatar(), holder.headImage,
							R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);
				}

				// The secondary line shows the department name alone when the number is empty;
				// otherwise it shows number, slash, department name. For example, number N and
				// department D give "N/D".
				String number = TextUtils.isEmpty(member.getNumber()) ? member.getDepartmentName() : member.getNumber() + "/" + member.getDepartmentName();
				holder.phoneView.setText(number);
				
				holder.nameView.setText(member.getName());
				// State is shown and filled by ContactUtils.updateDeviceState only for the HARD,
				// BRUCE and TVBOX values; other non-zero types hide it.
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
	 * Holds the row's views, found once at inflate time and stored in the view's tag.
	 */
	final static class ViewHolder {
		TextView nameView;
		TextView stateView;
		ImageView iconState;
		TextView phoneView;
		RoundedImageView headImage;
	}

}
