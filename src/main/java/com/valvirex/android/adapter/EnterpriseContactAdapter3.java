/*
 * Adapts departments and then members into one flat ListView list, held in adapter-owned lists
 * that setData refills and clear empties. Positions below the department count are departments;
 * later positions index members after that count is subtracted, and getItem, getItemViewType and
 * getView all use the same split. Rows share one layout with a ViewHolder kept in the view's tag.
 * Member rows take a drawable from IconType for the client type and use it as the fixed image, or
 * as the placeholder and error image for avatar loads through the Glide-based ImageLoader and
 * AvatarCache.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.IconType;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseContactAdapter3 extends BaseAdapter {

	/**
	 * Both lists are created in the constructor and only ever cleared or refilled, so callers can
	 * rely on them being non-null.
	 */
	private List<AllDepartments.DepartmentsBean> departments;
	private List<DepartmentsMumber> members;
	
	public static final int TYPE_DEPARTMENT = 0;
	public static final int TYPE_MEMBER = 1;
	public static final int TYPE_HEADER = 2;

	private ImageLoader imageLoader = ImageLoader.getInstance();
    private AvatarCache imageHelper =  AvatarCache.getInstance();
	private Context context;

	public EnterpriseContactAdapter3(Context context) {
		this.context = context;
		departments = new ArrayList<>();
		members = new ArrayList<>();
	}

	/**
	 * A null argument leaves that list untouched, while an empty list clears it.
	 * notifyDataSetChanged always follows, so the view recounts.
	 */
	public synchronized void setData(List<AllDepartments.DepartmentsBean> departmentsBeans,
			List<DepartmentsMumber> departmentsMumbers) {
		if (departmentsBeans  != null) {
			departments.clear();
            departments.addAll(departmentsBeans);
		}
		if (departmentsMumbers != null) {
			members.clear();
            members.addAll(departmentsMumbers);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Empties both lists and notifies, so the list view shows zero rows.
	 */
	public void clear() {
		if (departments != null) {
			departments.clear();
		}
		if (members != null) {
			members.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 4 departments and 2 members give 6 rows, with members at positions 4 and 5.
		return departments.size()  + members.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < departments.size()) {
			return departments.get(position);
		}
            // Position 5 with 4 departments reads members.get(1).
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
		int type = getItemViewType(position);
		ViewHolder holder;
		// A layout is inflated only when no recycled view is offered; the holder caches the
		// lookups in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.enterprise_contact_adapter_chat, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.filenameView = (TextView) convertView.findViewById(R.id.filename);
			holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			holder.stateView = (TextView) convertView.findViewById(R.id.state);
			holder.accountView = (TextView) convertView.findViewById(R.id.account);
		    holder.iconState = (ImageView) convertView.findViewById(R.id.icon_state);
			holder.headImage = (RoundedImageView) convertView.findViewById(R.id.head_img); 
			holder.catalogLayout = (LinearLayout) convertView.findViewById(R.id.catalog_layout);
			holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.img_right_arraw);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case TYPE_DEPARTMENT: {
			// These visibilities are reset every time because a recycled row may last have been a
			// member row.
			holder.stateView.setVisibility(View.GONE);
		    holder.iconState.setVisibility(View.GONE);
			holder.accountView.setVisibility(View.GONE);
			holder.filenameView.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.GONE);
			AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) getItem(position);
			// A null department or an empty name writes an empty string, so text from a recycled
			// row does not linger.
			if (department != null && !TextUtils.isEmpty(department.getName())){
				holder.filenameView.setText(department.getName());
			} else {
				holder.filenameView.setText("");
			}
			break;
		}
		case TYPE_MEMBER: {
			holder.arrowView.setVisibility(View.GONE);
			holder.accountView.setVisibility(View.VISIBLE);
			holder.filenameView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.VISIBLE);
			DepartmentsMumber member = (DepartmentsMumber) getItem(position);
			// The phone is shown when non-empty; otherwise the number fills the account line.
			String number = TextUtils.isEmpty(member.getPhone()) ? member.getNumber() : member.getPhone();

			holder.nameView.setText(member.getName());
			holder.accountView.setText(number);

			// The one drawable chosen for this client type serves as the fixed image, the
			// placeholder or the error image in the branches below.
			int iconRes = IconType.getIcon(member.getClientType());
            if(IconType.isUser(member.getClientType())){
				holder.headImage.setOval(true);
				imageHelper.cancel(holder.headImage);
				// With Glide's RequestOptions, the placeholder shows while the avatar loads and
				// the error drawable replaces it if the load fails.
				RequestOptions options = new RequestOptions()
						.placeholder(iconRes)
						.error(iconRes);
				imageLoader.loadWithOptions(context,holder.headImage,member.getAvatar(),options);
				holder.stateView.setVisibility(android.view.View.GONE);
				holder.iconState.setVisibility(android.view.View.GONE);
				ContactUtils.updateDeviceState(member, holder.iconState, holder.stateView);
			} else {
				// Non-user types get a non-oval image. The H323, TV box and Bruce checks each load
				// the fixed IconType drawable; any other type loads the avatar URL.
				holder.headImage.setOval(false);
				imageLoader.load(context,holder.headImage);
                if (IconType.isH323(member.getClientType())) {
					imageLoader.loadResource(context,holder.headImage,iconRes);
                } else if (IconType.isTVBox(member.getClientType())) {
					imageLoader.loadResource(context,holder.headImage,iconRes);
                } else if (IconType.isBruce(member.getClientType())){
					imageLoader.loadResource(context,holder.headImage,iconRes);
                } else  {
					RequestOptions options = new RequestOptions()
							.placeholder(iconRes)
							.error(iconRes);
					imageLoader.loadWithOptions(context,holder.headImage,member.getAvatar(),options);
                    imageHelper.loadMemberAvatar(context, member.getAvatar(), holder.headImage,
                    		iconRes, iconRes);
                    imageHelper.loadBigAvatar(context, member.getAvatar(), holder.headImage,
                    		R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);
                }
                // Only the HARD, BRUCE and TVBOX values show state, filled by
                // ContactUtils.updateDeviceState; all other non-user types hide both state views.
                if (member.getClientType() == DeviceType.HARD.getValue() || member.getClientType() == DeviceType.BRUCE.getValue() || member.getClientType() == DeviceType.TVBOX.getValue()) {
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.iconState.setVisibility(View.VISIBLE);
                    ContactUtils.updateDeviceState(member, holder.iconState, holder.stateView);
                }else{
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
	 * Caches every view looked up at inflate time so recycled rows can be rebound without further
	 * findViewById calls.
	 */
	final static class ViewHolder {
		TextView catalogView;
		TextView nameView;
		TextView filenameView;
		TextView stateView;
		TextView accountView;
		ImageView iconState;
		RoundedImageView headImage;
		LinearLayout catalogLayout;
		View bottomDivider;
		ImageView arrowView;
	}

}
