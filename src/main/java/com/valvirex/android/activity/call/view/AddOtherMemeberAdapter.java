/*
 * Fills one grid cell per circle member, drawing users and devices with separate image views and
 * badges. Each bind first sets the views to match the model's type, in-call state and add-other
 * flag, resetting anything a recycled cell may carry over, then attaches a click listener to the
 * visible image. A tap on a member not in a call flips that model's add-other flag in place and
 * reports the model to the listener. The cell is not redrawn here, so the new flag shows on the
 * next bind.
 */
package com.valvirex.android.activity.call.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class AddOtherMemeberAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private AvatarCache nemoAvatarLoader;
    private List<NemoCircleCollModel> list = null;
    private Context mContext;
    private ActionClickListener actionClickListener;

    /**
     * The list is kept by reference; the parent adapter passes its row's member list, which it
     * clears and refills on each bind.
     */
    public AddOtherMemeberAdapter(Context c, List<NemoCircleCollModel> list) {
        this.mContext = c;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        nemoAvatarLoader = AvatarCache.getInstance();

    }

    /**
     * 
     * @description 监听回调
     */
    public interface ActionClickListener {
        /**
         * 
         * @description 点击回调
         * @param model
         * @return void
         */
        public void onItemClick(NemoCircleCollModel model);
    }

    public void setActionClickListener(ActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    public void updateListView(List<NemoCircleCollModel> list) {
        this.list = list;
        notifyDataSetChanged();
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
        return position;
    }

    /**
     * Holds both image views and both badges because one cell view may show a user and later be
     * reused for a device.
     */
    private static final class ViewHolder {
        TextView tvTitle, tvIncalling;
        ImageView ivImg, ivImgDevice, ivAddotherUser, ivAddotherNemo;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // record is final so the click handlers below act on the model bound now.
        final NemoCircleCollModel record = list.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.add_other_circle_grid_adapter, parent, false);
            holder.ivImg = (ImageView) view.findViewById(R.id.picture);
            holder.ivImgDevice = (ImageView) view
                    .findViewById(R.id.picture_device);
            holder.tvTitle = (TextView) view.findViewById(R.id.name);
            holder.ivAddotherUser = (ImageView) view
                    .findViewById(R.id.action_addother_user);
            holder.ivAddotherNemo = (ImageView) view
                    .findViewById(R.id.action_addother_device);
            holder.tvIncalling = (TextView) view
                    .findViewById(R.id.prompt_in_calling);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        NemoCircleCollModel.Type type = record
                .getType();

        // For a user, the profile picture view is shown and the device view hidden; the user badge
        // follows the flag while the device badge stays hidden.
        if (type == NemoCircleCollModel.Type.USER) {
            holder.ivImg.setVisibility(View.VISIBLE);
            holder.ivImgDevice.setVisibility(View.GONE);
            imageLoader.loadWithPlaceholder(
                    record.getUserProfile().getProfilePicture(), holder.ivImg,
                    0);
            holder.tvTitle.setText(record.getUserProfile().getDisplayName());
            
            if (record.isIncalling()) {
                holder.tvIncalling.setVisibility(View.VISIBLE);
                // In-call users are dimmed to alpha 150 out of 255 and given a half-saturation
                // filter. The else branch restores full alpha and drops the filter, since a
                // recycled cell may still carry them.
                holder.ivImg.setAlpha(150);
                ColorMatrix cMatrix = new ColorMatrix();
                cMatrix.setSaturation(0.5f);  // 变成灰色
                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cMatrix);
                holder.ivImg.setColorFilter(cf);
            } else {
                holder.tvIncalling.setVisibility(View.GONE);
                holder.ivImg.setAlpha(255);
                holder.ivImg.clearColorFilter();
            }
            holder.ivAddotherNemo.setVisibility(View.GONE);
            if (record.isActionAddOtherMode()){
                holder.ivAddotherUser.setVisibility(View.VISIBLE);
            }else{
                holder.ivAddotherUser.setVisibility(View.GONE);
            }
        } else if (type == NemoCircleCollModel.Type.NEMO) {
            holder.ivImg.setVisibility(View.GONE);
            holder.ivImgDevice.setVisibility(View.VISIBLE);
            // The built-in circle-device drawable is passed as both fallback images.
            nemoAvatarLoader.loadMemberAvatar(mContext,
                    record.getUserDevice().getAvatar(), holder.ivImgDevice, R.drawable.ic_nemo_circle_nemo,
                    R.drawable.ic_nemo_circle_nemo);
            holder.tvTitle.setText(record.getUserDevice().getDisplayName());
            // Devices in a call are only dimmed to alpha 150; no color filter is applied to the
            // device image.
            if (record.isIncalling()) {
                holder.tvIncalling.setVisibility(View.VISIBLE);
                holder.ivImgDevice.setAlpha(150);
            } else {
                holder.tvIncalling.setVisibility(View.GONE);
                holder.ivImgDevice.setAlpha(255);
            }
            holder.ivAddotherUser.setVisibility(View.GONE);
            if (record.isActionAddOtherMode()){
                holder.ivAddotherNemo.setVisibility(View.VISIBLE);
            }else{
                holder.ivAddotherNemo.setVisibility(View.GONE);
            }
        }
        // Only the visible image gets a listener; a listener left on the hidden one from an
        // earlier bind cannot fire, since a GONE view takes no touches. A model of any other type
        // gets no listener and keeps the recycled cell's old content.
        if (type == NemoCircleCollModel.Type.USER) {
            holder.ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // In-call members can't be toggled. Otherwise the flag is flipped on the
                    // shared model before the listener runs, so the listener sees the new value.
                    if (!record.isIncalling()) {
                        record.setActionAddOtherMode(!record.isActionAddOtherMode());
                        if (AddOtherMemeberAdapter.this.actionClickListener != null) {
                            AddOtherMemeberAdapter.this.actionClickListener
                            .onItemClick(record);
                        }
                    }
                }
            });
        } else if (type == NemoCircleCollModel.Type.NEMO) {
            holder.ivImgDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (!record.isIncalling()) {
                        record.setActionAddOtherMode(!record.isActionAddOtherMode());
                        if (AddOtherMemeberAdapter.this.actionClickListener != null) {
                            AddOtherMemeberAdapter.this.actionClickListener
                            .onItemClick(record);
                        }
                    }
                }
            });
        }
        return view;
    }
}
