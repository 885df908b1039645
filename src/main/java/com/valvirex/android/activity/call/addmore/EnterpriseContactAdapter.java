/*
 * Shows company departments and their members as one flat list for picking extra participants to
 * add to a call. Every department row comes first, followed by every member row. A position is
 * resolved against the department count to choose the list and the row type. updateData and
 * clearData replace or empty both lists. uncheckDevice and resetCallState change the checked and
 * in-call flags on member objects already held, then refresh the list so getView redraws them.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.log.L;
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
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.SDKLayoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Both row types use one layout, so a recycled row can switch type; each branch of getView sets
 * the visibility of the views the other branch changes.
 */
public class EnterpriseContactAdapter extends BaseAdapter {
    private static final String TAG = "EnterpriseContactFragmentAdapter";

    private Context context;
    /**
     * Holds department rows; they occupy positions 0 to size-1.
     */
    private List<AllDepartments.DepartmentsBean> departments;
    private List<DepartmentsMumber> departmentMembers;
    private LayoutInflater inflater;
    public static final int TYPE_DEPARTMENT = 0;
    public static final int TYPE_MEMBER = 1;
    public static final int TYPE_OTHER = 2;
    /**
     * Holds member rows; they come after all departments. It is created in the constructor and
     * later only cleared or refilled, never replaced.
     */
    private List<DepartmentsMumber> members;
    /**
     * Starts as an empty list but setLayoutInfos replaces the reference, which may then be null.
     */
    private List<SDKLayoutInfo> layoutInfos = new ArrayList<>();
    /**
     * When set, department rows show a check button that forwards taps to this listener; when
     * null, the button is hidden.
     */
    private View.OnClickListener clickListener;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private AvatarCache circleImageLoader = AvatarCache.getInstance();

    public EnterpriseContactAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        departments = new ArrayList<>();
        members = new ArrayList<>();
    }

    /**
     * Clears the checked flag of the first member whose id equals the device id as text, then
     * refreshes. A null model returns without refreshing.
     */
    public void uncheckDevice(AddMoreDataModel addMoreDataModel) {
        if (members == null || addMoreDataModel == null) {
            return;
        }

        for (int i = 0; i < members.size(); i++) {
            DepartmentsMumber departmentsMumber = members.get(i);
            // Member ids are strings and device ids are numeric, so the device id is turned into a
            // string before the comparison; for example, 1024 becomes "1024".
            if (departmentsMumber.getId().equals(String.valueOf(addMoreDataModel.getDeviceId()))) {
                departmentsMumber.setChecked(false);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * A null argument leaves that list unchanged rather than emptying it. The given lists are
     * copied into the adapter's own lists, so the caller's later changes to its lists are not
     * seen.
     */
    public void updateData(List<DepartmentsMumber> members, List<AllDepartments.DepartmentsBean> departments) {
        if (members != null) {
            this.members.clear();
            this.members.addAll(members);
        }
        if (departments != null) {
            this.departments.clear();
            this.departments.addAll(departments);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties both lists and refreshes; the null checks never trigger because the constructor
     * creates both lists.
     */
    public void clearData() {
        if (members != null)
            this.members.clear();
        if (departments != null)
            this.departments.clear();
        notifyDataSetChanged();
    }

    /**
     * For each member, finds the first model with the same device id and clears both its in-call
     * and checked flags. The refresh runs even when the list is null or empty.
     */
    public void resetCallState(ArrayList<AddMoreDataModel> addMoreDataModelList) {
        if (addMoreDataModelList != null && addMoreDataModelList.size() > 0) {
            if (members != null && members.size() > 0) {
                for (DepartmentsMumber departmentsMumber : members) {
                    for (AddMoreDataModel addMoreDataModel : addMoreDataModelList) {
                        if ((String.valueOf(addMoreDataModel.getDeviceId())).equals(departmentsMumber.getId())) {
                            departmentsMumber.setInCall(false);
                            departmentsMumber.setChecked(false);
                            break;
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list reference and redraws.
     */
    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * With 3 departments, positions 0 to 2 are department rows and position 3 onward are member
     * rows.
     */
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
        return 2;
    }

    @Override
    public int getCount() {
        return departments.size() + members.size();
    }

    /**
     * Members are offset by the department count: with 3 departments and 5 members there are 8
     * rows, and position 4 returns the member at index 1.
     */
    @Override
    public Object getItem(int position) {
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

    /**
     * Builds or reuses the row, then binds it according to its type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates without a parent, so the row is not attached here; the list attaches it
            // when getView returns it.
            convertView = LayoutInflater.from(context).inflate(R.layout.enterprise_call_contact_adapter_chat, null);
            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.head_img);
            holder.catalogLayout = (LinearLayout) convertView.findViewById(R.id.catalog_layout);
            holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.fileNameView = (TextView) convertView.findViewById(R.id.filename);
            holder.stateView = (TextView) convertView.findViewById(R.id.state);
            holder.accountView = (TextView) convertView.findViewById(R.id.account);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.icon_state);
            holder.promptView = (TextView) convertView.findViewById(R.id.prompt_in_calling);
            holder.checkButton = (ImageView) convertView.findViewById(R.id.action_checkbutton);
            holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.img_right_arraw);
            // The holder is stored as the view's tag so a recycled view skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (getItemViewType(position)) {
            case TYPE_DEPARTMENT:
                holder.headImage.setImageResource(R.drawable.organization_icon);

                if (clickListener != null) {
                    holder.checkButton.setVisibility(View.VISIBLE);
                    holder.checkButton.setOnClickListener(clickListener);
                } else {
                    holder.checkButton.setVisibility(View.GONE);
                }
                holder.arrowImage.setVisibility(View.VISIBLE);
                // Cast is safe only because getItemViewType and getItem use the same
                // department-count boundary.
                AllDepartments.DepartmentsBean departments = (AllDepartments.DepartmentsBean) getItem(position);
                holder.fileNameView.setText(departments.getName());
                holder.stateView.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.accountView.setVisibility(View.GONE);
                holder.fileNameView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.GONE);
                break;
            case TYPE_MEMBER:
                DepartmentsMumber departmentsMumber = (DepartmentsMumber) getItem(position);
                holder.nameView.setText(departmentsMumber.getName());
                holder.accountView.setVisibility(View.VISIBLE);
                holder.fileNameView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
                // Shows the phone number, or the member's number when the phone is null or empty.
                String account = TextUtils.isEmpty(departmentsMumber.getPhone())?departmentsMumber.getNumber():departmentsMumber.getPhone();
                holder.accountView.setText(account);
                // The icon for the client type is used as the placeholder or as the fixed avatar
                // in the branches below.
                int accountIcon = IconType.getIcon(departmentsMumber.getClientType());
                if (IconType.isUser(departmentsMumber.getClientType())) {
                    // Cancels any pending AvatarCache request on this recycled view so it cannot
                    // replace the image loaded next.
                    circleImageLoader.cancel(holder.headImage);
                    holder.headImage.setOval(true);
                    imageLoader.loadWithPlaceholder(departmentsMumber.getAvatar(), holder.headImage, accountIcon);
                    holder.stateView.setVisibility(View.GONE);
                    holder.stateIcon.setVisibility(View.GONE);
                    // The state views are hidden first and then passed to updateDeviceState.
                    ContactUtils.updateDeviceState(departmentsMumber, holder.stateIcon, holder.stateView);
                } else {
                    imageLoader.load(holder.headImage);
                    circleImageLoader.cancel(holder.headImage);
                    holder.headImage.setOval(false);
                    // These three device kinds always show the fixed icon and load no avatar; any
                    // other non-user type loads its avatar through AvatarCache with the icon
                    // passed in both drawable slots.
                    if (IconType.isH323(departmentsMumber.getClientType())) {
                        holder.headImage.setImageResource(accountIcon);
                    } else if (IconType.isTVBox(departmentsMumber.getClientType())) {
                        holder.headImage.setImageResource(accountIcon);
                    } else if (IconType.isBruce(departmentsMumber.getClientType())) {
                        holder.headImage.setImageResource(accountIcon);
                    } else {
                        circleImageLoader.loadMemberAvatar(context, departmentsMumber.getAvatar(),
                            holder.headImage, accountIcon, accountIcon);
                    }
                    // The online state is shown only for HARD, BRUCE and TVBOX client types; for
                    // every other non-user type it is hidden.
                    if (departmentsMumber.getClientType() == DeviceType.HARD.getValue()
                        || departmentsMumber.getClientType() == DeviceType.BRUCE.getValue()
                        || departmentsMumber.getClientType() == DeviceType.TVBOX.getValue()) {
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateIcon.setVisibility(View.VISIBLE);
                        ContactUtils.updateDeviceState(departmentsMumber, holder.stateIcon, holder.stateView);
                    } else {
                        holder.stateView.setVisibility(View.GONE);
                        holder.stateIcon.setVisibility(View.GONE);
                    }
                }
                // Members already in the call are dimmed and cannot be picked again
                if (departmentsMumber.isInCall()) {
                    holder.promptView.setVisibility(View.VISIBLE);
                    holder.checkButton.setSelected(true);
                    // Alpha 150 of 255 leaves the avatar at about 59% opacity, and saturation 0.5
                    // halves its colour.
                    holder.headImage.setAlpha(150);
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.5f);
                    holder.headImage.setColorFilter(new ColorMatrixColorFilter(matrix));
                    // Disabling the row view marks it as not selectable; the check button is
                    // forced to selected whatever the checked flag says.
                    convertView.setEnabled(false);
                } else {
                    // Resets every dimming change so a recycled row that was in the call does not
                    // keep it.
                    holder.promptView.setVisibility(View.GONE);
                    holder.checkButton.setSelected(departmentsMumber.isChecked());
                    holder.headImage.setAlpha(255);
                    holder.headImage.clearColorFilter();
                    convertView.setEnabled(true);
                }
                break;
            default:
                L.i(TAG, "itemViewType not found");
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's child views; catalog views, the divider and the prompt are looked up but
     * only some are bound.
     */
    private static final class ViewHolder {
        TextView catalogView;
        RoundedImageView headImage;
        TextView nameView;
        TextView stateView;
        TextView accountView;
        ImageView stateIcon;
        TextView promptView;
        LinearLayout catalogLayout;
        ImageView checkButton;
        View bottomDivider;
        TextView fileNameView;
        ImageView arrowImage;

        ViewHolder() {

        }
    }
}
