/*
 * Fills a grid with circle members and action tiles. Each model is a USER, a NEMO device or an
 * ACTION tile of type add or delete. getView shows either the member layout or the action layout,
 * loads the matching picture and name, and wires the picture to the GridActionListener. Flags on
 * the model add two overlays, a remove badge and a privacy icon, both hidden for managers.
 * Managers' names are also drawn in the main color. Cells are reused through a holder in the
 * view's tag, so every visibility and color is set explicitly on each bind.
 */
package com.valvirex.android.adapter;

import android.content.Context;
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

/**
 * 节点成员 Grid
 */
public class NemoCircleGridAdapter extends BaseAdapter {

	private Context context;

	private List<NemoCircleCollModel> circleMembers = null;
	
	/**
	 * Set later through setListener. Until then every handler finds it null and ignores the tap.
	 */
	private GridActionListener listener;

	private ImageLoader imageLoader;

	private AvatarCache imageCache;
	
	/**
	 * Both colors are read from resources once in the constructor, so getView does not look them
	 * up for every cell.
	 */
	private int mainColor;
	private int black70Color;
	
	final int defaultIconRes = R.drawable.ic_launcher;
	final int addIconRes = R.drawable.ic_nemo_circle_action_add;
	final int deleteIconRes = R.drawable.ic_nemo_circle_action_delete;
	final int addTextRes = R.string.nemo_circle_action_add;
	final int deleteTextRes = R.string.nemo_circle_action_delete;

	public NemoCircleGridAdapter(Context context, List<NemoCircleCollModel> circleMembers) {
		this.context = context;
		this.circleMembers = circleMembers;
		imageLoader = ImageLoader.getInstance();
		imageCache = AvatarCache.getInstance();
		mainColor = context.getResources().getColor(R.color.nemo_main_color);
		black70Color = context.getResources().getColor(R.color.nemo_black_70);
	}

	public void setListener(GridActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the list reference and triggers a rebind. The list must be non-null because
	 * getCount calls size() on it.
	 */
	public void setCircleMembers(List<NemoCircleCollModel> circleMembers) {
		this.circleMembers = circleMembers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return circleMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return circleMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they move when the member list changes order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NemoCircleCollModel model = circleMembers.get(position);

		GridViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new GridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.nemo_circle_grid_adapter, null);
			viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
			viewHolder.actionLayout = convertView.findViewById(R.id.action_layout);
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.picture);
			viewHolder.pictureDevice = (ImageView) convertView.findViewById(R.id.picture_device);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.actionPicture = (ImageView) convertView.findViewById(R.id.action_picture);
			viewHolder.actionName =  (TextView) convertView.findViewById(R.id.action_name);
			viewHolder.actionRemove = (ImageView) convertView.findViewById(R.id.action_remove);
			viewHolder.actionPrivacy = (ImageView) convertView.findViewById(R.id.action_privacy);
			viewHolder.actionDevicePrivacy = (ImageView) convertView.findViewById(R.id.action_device_privacy);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GridViewHolder) convertView.getTag();
		}

		NemoCircleCollModel.Type type = model.getType();
		
		// Set on every bind because a reused cell may have shown a manager before. Managers get
		// mainColor, everyone else black70Color.
		if(model.isManager()) {
			viewHolder.name.setTextColor(mainColor);
		} else {
			viewHolder.name.setTextColor(black70Color);
		}
		
		// Each branch sets both layouts and both member pictures, so a cell reused across types
		// never shows two pictures or both layouts.
		if(type == NemoCircleCollModel.Type.USER) {
			// user
			viewHolder.itemLayout.setVisibility(View.VISIBLE);
			viewHolder.actionLayout.setVisibility(View.GONE);

			viewHolder.picture.setVisibility(View.VISIBLE);
			viewHolder.pictureDevice.setVisibility(View.GONE);
			
			imageLoader.loadWithPlaceholder(model.getUserProfile().getProfilePicture(),
					viewHolder.picture, R.drawable.ic_contact_detail_user_capture);
			viewHolder.name.setText(model.getUserProfile().getDisplayName());
		} else if(type == NemoCircleCollModel.Type.NEMO) {
			// user device
			viewHolder.itemLayout.setVisibility(View.VISIBLE);
			viewHolder.actionLayout.setVisibility(View.GONE);
			
			viewHolder.picture.setVisibility(View.GONE);
			viewHolder.pictureDevice.setVisibility(View.VISIBLE);
			
			// The device icon is both placeholder and error image, so a failed avatar load still
			// leaves an icon in the cell.
			imageCache.loadMemberAvatar(context, 
					model.getUserDevice().getAvatar(), viewHolder.pictureDevice,
					R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);

			viewHolder.name.setText(model.getUserDevice().getDisplayName());
		} else if(type == NemoCircleCollModel.Type.ACTION) {
			// action
			viewHolder.itemLayout.setVisibility(View.GONE);
			viewHolder.actionLayout.setVisibility(View.VISIBLE);
			
			// An action type other than ADD or DELETE sets neither icon nor text, so the cell
			// keeps what it showed before.
			if(model.getActionType() == NemoCircleCollModel.ActionType.ADD) {
				viewHolder.actionPicture.setImageResource(addIconRes);
				viewHolder.actionName.setText(addTextRes);
			} else if(model.getActionType() == NemoCircleCollModel.ActionType.DELETE) {
				viewHolder.actionPicture.setImageResource(deleteIconRes);
				viewHolder.actionName.setText(deleteTextRes);
			}
		}
		
		// action
		if(type == NemoCircleCollModel.Type.USER) {
			viewHolder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(listener != null) {
						listener.onItemClick(model);
					}
				}
			});
		} else if(type == NemoCircleCollModel.Type.NEMO) {
			viewHolder.pictureDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(listener != null) {
						listener.onItemClick(model);
					}
				}
			});
		} else if(type == NemoCircleCollModel.Type.ACTION) {
			viewHolder.actionPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(listener != null) {
						listener.onActionClick(model);
					}
				}
			});
		}
		
		// remove mark
		if(model.isActionRemoveMode() && !model.isManager()) {
			viewHolder.actionRemove.setVisibility(View.VISIBLE);
			viewHolder.actionRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(listener != null) {
						listener.onRemoveClick(model);
					}
				}
			});
		} else {
			viewHolder.actionRemove.setVisibility(View.GONE);
		}
		
		// privacy
		if(model.isActionPrivacyMode() && !model.isManager()) {
			if(type == NemoCircleCollModel.Type.NEMO) {
				viewHolder.actionDevicePrivacy.setVisibility(View.VISIBLE);
				viewHolder.actionPrivacy.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.actionPrivacy.setVisibility(View.VISIBLE);
				viewHolder.actionDevicePrivacy.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.actionDevicePrivacy.setVisibility(View.INVISIBLE);
			viewHolder.actionPrivacy.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * One per cell, kept as the view's tag. itemLayout and actionLayout are the two alternatives
	 * switched per type.
	 */
	private static final class GridViewHolder {
		View itemLayout;
		View actionLayout;
		ImageView picture;
		ImageView pictureDevice;
		TextView name;
		ImageView actionPicture;
		TextView actionName;
		ImageView actionRemove;
		ImageView actionPrivacy;
		ImageView actionDevicePrivacy;
	}
	
	/**
	 * Each callback receives the model bound to the tapped cell: a member picture, an action tile
	 * or a remove badge.
	 */
	public interface GridActionListener {
		void onItemClick(NemoCircleCollModel model);
		void onActionClick(NemoCircleCollModel model);
		void onRemoveClick(NemoCircleCollModel model);
	}
}
