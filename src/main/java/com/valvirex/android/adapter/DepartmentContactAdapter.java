/*
 * Shows a department's subgroups and members in one list, with group rows first and member rows
 * after them. Both row types use the same inflated layout and differ only in which child views are
 * shown. updateItems replaces either list and refreshes. getCount, getItem and getItemViewType all
 * split positions at groups.size(): a position below that count is a group, and any other position
 * indexes members after that count is subtracted. Member avatars are set through two image
 * loaders, chosen by the member's client type.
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

public class DepartmentContactAdapter extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1, which is why getViewTypeCount returns 2.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_MEMBER = 1;
    private Context context;
    /**
     * Both lists belong to the adapter: updateItems copies into them rather than keeping the
     * caller's lists.
     */
    private List<AllDepartments.GroupsBean> groups = new ArrayList<>();
    private List<DepartmentsMumber> members = new ArrayList<>();
    private final AvatarCache cacheLoader;
    private final ImageLoader imageLoader;

    public DepartmentContactAdapter(Context context){
        this.context = context;
        this.cacheLoader = AvatarCache.getInstance();
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * A null argument leaves that list as it is, so groups or members can be refreshed alone; an
     * empty list clears it. notifyDataSetChanged runs in every case.
     */
    public void updateItems(List<AllDepartments.GroupsBean> groupsBeans, List<DepartmentsMumber> departmentsMumbers){
        if (groupsBeans != null){
            groups.clear();
            groups.addAll(groupsBeans);
        }

        if (departmentsMumbers != null){
            members.clear();
            members.addAll(departmentsMumbers);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Groups come before members, so 3 groups and 5 members give 8 rows.
        return groups.size() + members.size();
    }

    @Override
    public Object getItem(int position) {
        // With 3 groups, position 4 is not below 3, so it maps to members.get(4 - 3), which is
        // members.get(1).
        if (position < groups.size()){
            return groups.get(position);
        }
        return members.get(position - groups.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever either list is replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < groups.size()){
            return TYPE_GROUP;
        }
        return TYPE_MEMBER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartmentContactViewHolder holder;
        int groupType = getItemViewType(position);

        // Both row types share one layout, so a recycled row of either type fits the same holder;
        // the view type only decides below which children are visible.
        if (convertView == null) {
            holder = new DepartmentContactViewHolder();
            convertView = View.inflate(context,
                    R.layout.enterprise_contact_group_adapter_chat ,null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.titleText = (TextView) convertView.findViewById(R.id.filename);
            holder.stateText = (TextView) convertView.findViewById(R.id.state);
            holder.accountText = (TextView) convertView.findViewById(R.id.account);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.icon_state);
            holder.avatarImage = (RoundedImageView) convertView.findViewById(R.id.head_img);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.img_right_arraw);
            convertView.setTag(holder);
        } else {
            holder = (DepartmentContactViewHolder) convertView.getTag();
        }


        // Each branch sets the visibility of the views it relies on, because a recycled row may
        // last have been bound as the other type.
        switch (groupType){
            case TYPE_GROUP:
                AllDepartments.GroupsBean groupsBean = (AllDepartments.GroupsBean) getItem(position);
                holder.titleText.setText(groupsBean.getName());
                holder.stateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.accountText.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                break;
            case TYPE_MEMBER:
                DepartmentsMumber mumber = (DepartmentsMumber)getItem(position);
                holder.arrowImage.setVisibility(View.GONE);
                holder.accountText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);

                // The phone takes precedence; the number is shown only when the phone is null or
                // empty.
                String account_number = "";
                if(TextUtils.isEmpty(mumber.getPhone())){
                    account_number = mumber.getNumber();
                }else{
                    account_number = mumber.getPhone();
                }

                holder.nameText.setText(mumber.getName());
                holder.accountText.setText(account_number);

                // Client type 0 gets an oval avatar loaded from its URL with a user placeholder;
                // every other client type gets a non-oval image chosen in the else branch.
                if (mumber.getClientType() == 0){
                    holder.avatarImage.setOval(true);
                    holder.nameText.setText(mumber.getName());
                    cacheLoader.cancel(holder.avatarImage);
                    imageLoader.loadWithPlaceholder(mumber.getAvatar(), holder.avatarImage,R.drawable.ic_contact_detail_user_capture);
                    holder.stateText.setVisibility(View.GONE);
                    holder.stateIcon.setVisibility(View.GONE);
                    // The state views are hidden just before this call, so any visibility they end
                    // up with comes from updateDeviceState.
                    ContactUtils.updateDeviceState(mumber,holder.stateIcon, holder.stateText);
                }else {
                    //头像显示
                    holder.avatarImage.setOval(false);
                    imageLoader.load(holder.avatarImage);
                    cacheLoader.cancel(holder.avatarImage);
                    // The isH323, isTVBox and isBruce types get fixed icons; any other type loads
                    // its avatar through cacheLoader, using the same drawable as both fallbacks.
                    if (DeviceType.isH323(mumber.getClientType())){
                        holder.avatarImage.setImageResource(R.drawable.ic_h323_small);
                    }else if (DeviceType.isTVBox(mumber.getClientType())){
                        holder.avatarImage.setImageResource(R.drawable.ic_ce_small);
                    }else if (DeviceType.isBruce(mumber.getClientType())){
                        holder.avatarImage.setImageResource(R.drawable.ic_me_small);
                    }else{
                        cacheLoader.loadMemberAvatar(context, mumber.getAvatar(),holder.avatarImage, R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
                        // Runs after loadMemberAvatar on the same view, with a different pair of
                        // fallback drawables.
                        cacheLoader.loadBigAvatar(context, mumber.getAvatar(),holder.avatarImage, R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);
                    }

                    holder.nameText.setText(mumber.getName());
                    // The state text and icon are shown only for the HARD, BRUCE and TVBOX client
                    // types; any other non-zero type hides them.
                    if (mumber.getClientType() == DeviceType.HARD.getValue() || mumber.getClientType() == DeviceType.BRUCE.getValue() || mumber.getClientType() == DeviceType.TVBOX.getValue()) {
                        holder.stateText.setVisibility(View.VISIBLE);
                        holder.stateIcon.setVisibility(View.VISIBLE);
                        ContactUtils.updateDeviceState(mumber,holder.stateIcon, holder.stateText);
                    } else {
                        holder.stateText.setVisibility(View.GONE);
                        holder.stateIcon.setVisibility(View.GONE);
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Holds a row's children so findViewById runs only when the row is first inflated; the holder
     * is kept as the row's tag.
     */
    static final class DepartmentContactViewHolder {
        TextView nameText;
        TextView titleText;
        TextView stateText;
        TextView accountText;
        ImageView stateIcon;
        ImageView arrowImage;
        RoundedImageView avatarImage;
    }
}
