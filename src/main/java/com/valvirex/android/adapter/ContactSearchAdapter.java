/*
 * Shows contact search results as a single list, with departments first and then members.
 * Positions below departments.size() map to departments, and the rest are offset into members. Two
 * view types are reported, but both inflate the same layout and holder; the type only decides how
 * the holder is filled. updateData copies the given collections into the adapter's own ones and
 * redraws. Members with client type 0 get an oval avatar loaded from a URL, while other members
 * get a square avatar taken from a device icon or the avatar cache.
 */
package com.valvirex.android.adapter;

import android.content.Context;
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

public class ContactSearchAdapter extends BaseAdapter {

    /**
     * View type values must lie in 0 to getViewTypeCount() minus 1, which is 0 and 1 here.
     */
    private static final int TYPE_DEPARTMENT = 0;
    private static final int TYPE_MEMBER = 1;

    private Context context;
    /**
     * These lists are owned by the adapter and filled by copying, so later changes to the caller's
     * lists do not show until the next updateData.
     */
    private List<AllDepartments.DepartmentsBean> departments = new ArrayList<>();
    private List<DepartmentsMumber> members = new ArrayList<>();
    private Map<String,String> departmentNames;

    private final ImageLoader imageLoader;
    private final AvatarCache imageCache = AvatarCache.getInstance();

    public ContactSearchAdapter(Context context) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.departmentNames = new HashMap<>();
    }

    public void updateData(List<AllDepartments.DepartmentsBean> departments, List<DepartmentsMumber> members,
                           Map<String, String> departmentNames) {
        // A null argument leaves that collection unchanged, while an empty list clears it. The
        // other two arguments are handled the same way.
        if (departments != null) {
            this.departments.clear();
            this.departments.addAll(departments);
        }
        if (members != null) {
            this.members.clear();
            this.members.addAll(members);
        }
        if (departmentNames != null) {
            this.departmentNames.clear();
            this.departmentNames.putAll(departmentNames);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return departments.size() + members.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: with 3 departments and 5 members the count is 8, and position 4 returns
        // members.get(4 - 3), the second member.
        if (position < departments.size()) {
            return departments.get(position);
        } else {
            return members.get(position - departments.size());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < departments.size()) {
            return TYPE_DEPARTMENT;
        } else {
            return TYPE_MEMBER;
        }
    }

    @Override
    public int getViewTypeCount() {
        // The count of 2 matches the two type constants, and the list view keeps a separate
        // recycle pool for each type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ContactViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            convertView = View.inflate(context, R.layout.call_contact_search_adapter_view, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.state);
            viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.icon_state);
            viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.contact_head_img);
            viewHolder.departmentView = (TextView) convertView.findViewById(R.id.phone_add_department);
            viewHolder.checkBox= (ImageView) convertView.findViewById(R.id.action_checkbutton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_DEPARTMENT:
                AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) getItem(position);
                viewHolder.nameView.setText(department.getName());
                // Department rows hide both state views and set only the name.
                viewHolder.stateView.setVisibility(View.GONE);
                viewHolder.stateIcon.setVisibility(View.GONE);
                break;
            case TYPE_MEMBER:
                DepartmentsMumber member = (DepartmentsMumber) getItem(position);
                // Client type 0 uses an oval avatar loaded through the image loader with a user
                // placeholder, and its detail line is the phone number and department name joined
                // by "/".
                if (member.getClientType() == 0){
                    viewHolder.avatar.setOval(true);
                    viewHolder.nameView.setText(member.getName());
                    imageCache.cancel(viewHolder.avatar);
                    imageLoader.loadWithPlaceholder(member.getAvatar(), viewHolder.avatar,
                            R.drawable.ic_contact_detail_user_capture);
                    viewHolder.departmentView.setText(member.getPhone()+"/"+member.getDepartmentName());
                    viewHolder.nameView.setText(member.getName());
                    // Both state views are hidden first, and then updateDeviceState gets them, so
                    // its result decides what finally shows for this member.
                    viewHolder.stateView.setVisibility(View.GONE);
                    viewHolder.stateIcon.setVisibility(View.GONE);
                    ContactUtils.updateDeviceState(member, viewHolder.stateIcon, viewHolder.stateView);
                }else {
                    viewHolder.avatar.setOval(false);
                    imageLoader.load(viewHolder.avatar);
                    imageCache.cancel(viewHolder.avatar);
                    // The device checks run in order and the first match picks the icon. A member
                    // that matches none of them has its avatar loaded through the avatar cache.
                    if (DeviceType.isH323(member.getClientType())) {
                        viewHolder.avatar.setImageResource(R.drawable.ic_h323_small);
                    } else if (DeviceType.isTVBox(member.getClientType())) {
                        viewHolder.avatar.setImageResource(R.drawable.ic_ce_small);
                    } else if (DeviceType.isBruce(member.getClientType())){
                        viewHolder.avatar.setImageResource(R.drawable.ic_me_small);
                    } else {
                        imageCache.loadMemberAvatar(context, member.getAvatar(), viewHolder.avatar,
                                R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
                        imageCache.loadBigAvatar(context, member.getAvatar(), viewHolder.avatar, R.drawable.ic_nemo_big,
                                R.drawable.ic_nemo_big);
                    }
                    viewHolder.departmentView.setText(member.getNumber() +"/"+member.getDepartmentName());
                    viewHolder.nameView.setText(member.getName());
                    // The state views are shown only for the HARD, BRUCE and TVBOX client types,
                    // and stay hidden for every other non-zero type.
                    if (member.getClientType() == DeviceType.HARD.getValue() || member.getClientType() == DeviceType.BRUCE.getValue()||member.getClientType() == DeviceType.TVBOX.getValue()) {
                        viewHolder.stateView.setVisibility(View.VISIBLE);
                        viewHolder.stateIcon.setVisibility(View.VISIBLE);
                        ContactUtils.updateDeviceState(member, viewHolder.stateIcon, viewHolder.stateView);
                    } else {
                        viewHolder.stateView.setVisibility(View.GONE);
                        viewHolder.stateIcon.setVisibility(View.GONE);
                    }
                }
                // Both branches end with the checkbox's selected flag equal to member.isChecked(),
                // so a recycled row always takes the current member's checked state.
                if (member.isChecked()) {
                    viewHolder.checkBox.setSelected(true);
                } else {
                    viewHolder.checkBox.setSelected(member.isChecked());
                }
                break;
        }
        return convertView;
    }

    static final class ContactViewHolder {
        TextView nameView;
        TextView stateView;
        ImageView stateIcon;
        RoundedImageView avatar;
        TextView departmentView;
        ImageView checkBox;
    }
}
