/*
 * Renders a mixed message list in which each UnitedMessage carries either a Notification or a
 * ScheduledMeeting, filling a shared row of avatar, title, content, message text and an action
 * button or label. For a notification, the avatar comes either from AvatarCache, using a name
 * looked up in senderNames, or from ImageLoader with the notification picture. Which one is used
 * depends on the request type, the requester and the current user id. A scheduled meeting shows
 * the owner's avatar and name and a formatted invite line. setData replaces the list, the name map
 * and the current user id together.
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
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.view.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMsgsAdapter extends BaseAdapter {
	private Context context;
	private List<UnitedMessage> messages = null;
	public ImageLoader imageLoader;
	final int placeholderIcon = R.drawable.ic_contact_detail_user_capture;
	final int defaultIcon = R.drawable.ic_nemo_circle_nemo;
	private AvatarCache imageCache;
	private long currentUserId;
	/**
	 * Maps an id to a name. getView reads it with requester ids or requestee device ids and passes
	 * the result as AvatarCache's second argument.
	 */
	private Map<Long, String> senderNames = new HashMap<Long, String>();

	/**
	 * The name map starts empty, so until setData supplies one, every AvatarCache call in getView
	 * receives a null name.
	 */
	public NewMsgsAdapter(Context context, List<UnitedMessage> users, long userId) {
		super();
		this.context = context;
		this.messages = users;
		imageLoader = ImageLoader.getInstance();
		imageCache = AvatarCache.getInstance();
		this.currentUserId = userId;
	}

	/**
	 * The names map is stored by reference and replaces the previous map entirely.
	 */
	public void setData(List<UnitedMessage> messages, long currentUserId, Map<Long, String> names) {
		this.messages = messages;
		this.senderNames = names;
		this.notifyDataSetChanged();
		this.currentUserId = currentUserId;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = null;
		MsgViewHolder msgViewHolder = null;
		if (view == null) {
			msgViewHolder = new MsgViewHolder();
			itemView = LayoutInflater.from(context).inflate(R.layout.new_msgs_adapter, parent, false);
			msgViewHolder.headImage = (ImageView) itemView.findViewById(R.id.head_img);
			msgViewHolder.titleText = (TextView) itemView.findViewById(R.id.title);
			msgViewHolder.contentText = (TextView) itemView.findViewById(R.id.content);
			msgViewHolder.msgText = (TextView) itemView.findViewById(R.id.Msg);
			msgViewHolder.actionButton = (ImageView) itemView.findViewById(R.id.action_button);
			msgViewHolder.actionText = (TextView) itemView.findViewById(R.id.action_text);
			itemView.setTag(msgViewHolder);
		} else {
			itemView = view;
			msgViewHolder = (MsgViewHolder) itemView.getTag();
		}
		UnitedMessage unitedMsg = this.messages.get(position);
		((RoundedImageView) msgViewHolder.headImage).setOval(true);
		if (unitedMsg.getNotification() != null) {
			Notification msg = unitedMsg.getNotification();
			// Any of four cases routes to AvatarCache: the request type is DEVICEID; the request
			// type is set and the current user is the requester; the requester has a device id
			// above zero on a FRIEND_REQ; or the same on FRIEND_REQ_FINISHED where the current
			// user is the requestee. In every other case the picture URL is loaded if it is
			// non-empty.
			if ((!TextUtils.isEmpty(msg.getNemoRequestType()) && msg.getNemoRequestType().equals(
							Notification.NemoRequestType.DEVICEID.getType()))
							|| (!TextUtils.isEmpty(msg.getNemoRequestType()) && msg.getRequesterUserId() == currentUserId)
							|| (msg.getRequesterNemoDeviceId() > 0 && msg.getType().equals("FRIEND_REQ")) 
							|| (msg.getRequesterNemoDeviceId() > 0 && msg.getType().equals("FRIEND_REQ_FINISHED") && msg.getRequesteeUserId() == currentUserId)) {
				String name = this.senderNames.get(msg.getRequesterId());
				// When the current user sent the request, the name is keyed by the requestee's
				// device id instead. For example, with currentUserId 7, requesterUserId 7 and a
				// non-empty request type, senderNames.get(requesteeNemoDeviceId) is used.
				if (!TextUtils.isEmpty(msg.getNemoRequestType()) && msg.getRequesterUserId() == currentUserId) {
					name = this.senderNames.get(msg.getRequesteeNemoDeviceId());
				}
				// This finds the same head_img view the holder already caches and makes it square
				// for these rows.
				RoundedImageView header = (RoundedImageView) itemView.findViewById(R.id.head_img);
				header.setOval(false);
				imageCache.loadMemberAvatar(context, name, msgViewHolder.headImage,
						R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
			} else {
				if (!TextUtils.isEmpty(msg.getPicture())) {
					imageLoader.loadWithPlaceholder(msg.getPicture(), msgViewHolder.headImage, 0);
				}
				else {
					msgViewHolder.headImage.setImageResource(R.drawable.ic_contact_detail_user_capture);
				}
				
			}
			msgViewHolder.titleText.setText(msg.getTitle());
			if (TextUtils.isEmpty(msg.getContent())) {
				msgViewHolder.contentText.setVisibility(View.GONE);
			} else {
				msgViewHolder.contentText.setText(msg.getContent());
				msgViewHolder.contentText.setVisibility(View.VISIBLE);
			}
			// The action area has three layouts: with no action text both views are hidden; when
			// isDisplayActionButton is true only the button shows; otherwise only the text label
			// shows.
			if (TextUtils.isEmpty(msg.getActionText())) {
				msgViewHolder.actionButton.setVisibility(View.GONE);
				msgViewHolder.actionText.setVisibility(View.GONE);
			} else if (msg.isDisplayActionButton()) {
				msgViewHolder.actionText.setVisibility(View.GONE);
				msgViewHolder.actionButton.setVisibility(View.VISIBLE);
			} else {
				msgViewHolder.actionButton.setVisibility(View.GONE);
				msgViewHolder.actionText.setText(msg.getActionText());
				msgViewHolder.actionText.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(msg.getMessage())) {
				msgViewHolder.msgText.setText(msg.getMessage());
				msgViewHolder.msgText.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, unlike GONE, keeps the message view's space in the layout.
				msgViewHolder.msgText.setVisibility(View.INVISIBLE);
			}
		} else if (unitedMsg.getScheduledMeeting() != null) {
			ScheduledMeeting scheduledMeeting = unitedMsg.getScheduledMeeting();
			// Meeting rows always show the action button and hide the action label and message
			// text; the meeting title fills scheduled_meeting_invite_txt.
			imageLoader.loadWithPlaceholder(scheduledMeeting.getOwnerAvatar(), msgViewHolder.headImage, 0);
			msgViewHolder.titleText.setText(scheduledMeeting.getOwnerName());
			msgViewHolder.actionText.setVisibility(View.GONE);
			msgViewHolder.actionButton.setVisibility(View.VISIBLE);
			msgViewHolder.contentText.setText(context.getString(R.string.scheduled_meeting_invite_txt,
					scheduledMeeting.getTitle()));
			msgViewHolder.contentText.setVisibility(View.VISIBLE);
			msgViewHolder.msgText.setVisibility(View.INVISIBLE);
		}
		return itemView;
	}

	private static final class MsgViewHolder {
		ImageView headImage;
		TextView titleText;
		TextView contentText;
		TextView msgText;
		ImageView actionButton;
		TextView actionText;
	}
}
