/*
 * Lists contact circles, one row per circle, and gives each row a grid of that circle's members.
 * getView builds a fresh member list for the row in a fixed order: the circle's main device, its
 * manager, the other users, then the other devices. It marks each member in-call from the current
 * layout infos, copies its add-other flag from addModels, and hands the list to a new
 * AddOtherMemeberAdapter. Taps in any grid come back through onItemClick and go on to the listener
 * set here. setAddModels, updateListView and updateLayoutInfos each rebind all rows, but
 * setMyUserId waits for the next bind.
 */
package com.valvirex.android.activity.call.view;

import android.content.Context;
import android.log.L;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.view.ExpandGridView;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RemoteUri;

import java.util.ArrayList;
import java.util.List;

public class AddOtherListViewAdapter extends BaseAdapter implements
        AddOtherMemeberAdapter.ActionClickListener {

    public AddOtherListViewAdapter(Context c, List<NemoCircle> list) {
        this.mContext = c;
        this.list = list;
    }

    /**
     * Receives the member that a grid cell reported as tapped, after that cell has already flipped
     * the member's add-other flag.
     */
    public interface ActionClickListener {
        public void onItemClick(NemoCircleCollModel model);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when updateListView swaps the list.
        return position;
    }

    /**
     * Caches the row's views plus a member list that lives as long as the row view and is refilled
     * on every bind.
     */
    private static final class ViewHolder {
        TextView circleNameTextView;
        ExpandGridView gridview;
        List<NemoCircleCollModel> modelColls;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final NemoCircle record = list.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.add_other_listview_adapter, parent, false);
            holder.circleNameTextView = (TextView) view
                    .findViewById(R.id.nemocircle_name);
            holder.gridview = (ExpandGridView) view.findViewById(R.id.gridview);
            holder.modelColls = new ArrayList<NemoCircleCollModel>();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A recycled row still holds the previous circle's members, so the list is emptied before
        // rebuilding; the same list object is then handed to the new child adapter below.
        holder.modelColls.clear();
        NemoCircleCollModel modelColl = new NemoCircleCollModel(
                NemoCircleCollModel.Type.NEMO, record.getNemo(), false);
        // A member counts as in-call when the string form of its id equals, ignoring case, the URI
        // value of any layout's remote ID; e.g. id 42 matches a layout whose remote ID yields
        // "42". The first match ends the scan.
        if (this.layoutInfos != null) {
            for (SDKLayoutInfo info : layoutInfos) {
                if (String.valueOf(record.getNemo().getId()).equalsIgnoreCase(
                        RemoteUri.getUriValue(info.getRemoteID())) ) {
                    modelColl.setIncalling(true);
                    break;
                }
            }
        }
        // Finds the addModels entry with the same type and id and copies its add-other flag, so a
        // selection made earlier survives the rebuild; members with no entry keep whatever the
        // constructor set.
        if (this.addModels != null) {
            // 设置正在被操作的图标
            for (NemoCircleCollModel userModel : addModels) {
                if (userModel.getType() == NemoCircleCollModel.Type.NEMO
                        && record.getNemo().getId() == userModel.getUserDevice()
                                .getId()) {
                    modelColl.setActionAddOtherMode(userModel
                            .isActionAddOtherMode());
                    break;
                }
            }
        }
        holder.modelColls.add(modelColl);

        // The manager always takes the second cell, right after the main device.
        NemoCircleCollModel managerModel = new NemoCircleCollModel(
                NemoCircleCollModel.Type.USER, record.getManager(), true, false);
        if (this.layoutInfos != null) {
            for (SDKLayoutInfo info : layoutInfos) {
                if (String.valueOf(record.getManager().getId())
                        .equalsIgnoreCase(
                                RemoteUri.getUriValue(info.getRemoteID()))) {
                    managerModel.setIncalling(true);
                    break;
                }
            }
        }
        // This scan has no break, so if several USER entries share the manager's id, the last one
        // decides the flag.
        if (this.addModels != null) {
            // 设置正在被操作的图标
            for (NemoCircleCollModel userModel : addModels) {
                if (userModel.getType() == NemoCircleCollModel.Type.USER
                        && record.getManager().getId() == userModel
                                .getUserProfile().getId()) {
                    managerModel.setActionAddOtherMode(userModel
                            .isActionAddOtherMode());
                }
            }
        }
        holder.modelColls.add(managerModel);

        // Users without a profile are logged and skipped, and the manager is skipped too because
        // it already has its own cell.
        for (UserNemoCircle up : record.getUsers()) {
            if (up.getUser() == null) {
                L.e("up.getUser() is null !, up:" + up);
                continue;
            }
            if (up.getUser().getId() != record.getManager().getId()) {// 管理员
                NemoCircleCollModel newModelColl = new NemoCircleCollModel(
                        NemoCircleCollModel.Type.USER, up.getUser(), false);
                if (this.layoutInfos != null) {
                    for (SDKLayoutInfo info : layoutInfos) {
                        if (String.valueOf(up.getUser().getId())
                                .equalsIgnoreCase(
                                        RemoteUri.getUriValue(info
                                                .getRemoteID())) ) {
                            newModelColl.setIncalling(true);
                            break;
                        }
                    }
                }
                if (this.addModels != null) {
                    // 设置正在被操作的图标
                    for (NemoCircleCollModel userModel : addModels) {
                        if (userModel.getType() == NemoCircleCollModel.Type.USER
                                && up.getUser().getId() == userModel
                                        .getUserProfile().getId()) {
                            newModelColl.setActionAddOtherMode(userModel
                                    .isActionAddOtherMode());
                            break;
                        }
                    }
                }
                holder.modelColls.add(newModelColl);
            }
        }
        
        // Marks the current user as in-call, which makes their cell untappable. This runs before
        // the extra devices are appended, so it checks only the main device, the manager and the
        // users, and it does nothing while myUserId is null.
        for (NemoCircleCollModel m : holder.modelColls) {
            if (m.getUserProfile() != null && myUserId != null
                    && myUserId.equals(m.getUserProfile().getId())) {
                m.setIncalling(true);
            }
        }

        // Adds every other device of the circle, skipping null devices and the main device already
        // in the first cell. Each device model takes its number from the circle entry and its
        // display name from the device.
        for (DeviceNemoCircle dp : record.getNemos()) {
            if (dp.getDevice() == null) {
                L.e("dp is null !, dp:" + dp.toString());
                continue;
            }
            if (dp.getDevice().getId() != record.getNemo().getId()) {
                NemoCircleCollModel newModelColl = new NemoCircleCollModel(
                        NemoCircleCollModel.Type.NEMO, dp.getDevice(), false);
                newModelColl.getUserDevice().setNemoNumber(dp.getNemoNumber());
                newModelColl.getUserDevice().setDisplayName(
                        dp.getDevice().getDisplayName());
                if (this.layoutInfos != null) {
                    for (SDKLayoutInfo info : layoutInfos) {
                        if (String.valueOf(dp.getDevice().getId())
                                .equalsIgnoreCase(
                                        RemoteUri.getUriValue(info
                                                .getRemoteID()))) {
                            newModelColl.setIncalling(true);
                            break;
                        }
                    }
                }
                if (this.addModels != null) {
                    for (NemoCircleCollModel userModel : addModels) {
                        if (userModel.getType() == NemoCircleCollModel.Type.NEMO
                                && dp.getDevice().getId() == userModel
                                        .getUserDevice().getId()) {
                            newModelColl.setActionAddOtherMode(userModel
                                    .isActionAddOtherMode());
                            break;
                        }
                    }
                }
                holder.modelColls.add(newModelColl);
            }
        }

        // A new child adapter is made on every bind and the field keeps only the most recent one;
        // this adapter becomes its click listener so taps reach onItemClick.
        adapter = new AddOtherMemeberAdapter(mContext, holder.modelColls);
        adapter.setActionClickListener(this);
        holder.circleNameTextView.setText(record.getNemo().getDisplayName());
        holder.gridview.setAdapter(adapter);
        return view;
    }

    private Context mContext;
    private List<NemoCircle> list = null;
    private AddOtherMemeberAdapter adapter;
    private ActionClickListener actionClickListener;
    private List<SDKLayoutInfo> layoutInfos = null;
    private List<NemoCircleCollModel> addModels;
    private List<NemoCircleCollModel> modelColls = new ArrayList<NemoCircleCollModel>();
    private Long myUserId;

    public List<NemoCircleCollModel> getAddModels() {
        return addModels;
    }

    public void setAddModels(List<NemoCircleCollModel> addModels) {
        this.addModels = addModels;
        // Rebinds every row so the grids pick up the new add-other flags.
        notifyDataSetChanged();
    }

    public void setActionClickListener(ActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    public void updateListView(List<NemoCircle> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    
    public Long getMyUserId() {
        return myUserId;
    }

    /**
     * No rebind here; the new id only applies when rows are next bound.
     */
    public void setMyUserId(Long myUserId) {
        this.myUserId = myUserId;
    }

    public void updateLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(NemoCircleCollModel model) {
        // The field checked here is set at construction and never reassigned, so every tap goes to
        // actionClickListener, which must already be set.
        if (modelColls != null) {
            actionClickListener.onItemClick(model);
        }
    }
}
