/*
 * Binds a list of enterprise contacts to list rows, one row per contact with a name and an avatar.
 * getView reuses recycled rows through a ContactViewHolder stored in the row tag. It picks the
 * avatar source by contact kind: ImageLoader for users, AvatarCache for nemo entries, and a fixed
 * drawable for groups. setContacts swaps the backing list and asks the list to redraw.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.view.RoundedImageView;

import java.util.List;

/**
 * Custom adapter to show enterprise contact list.
 */
public class EnterpriseContactAdapter extends BaseAdapter{

	private Context context;
	private List<EnterpriseContact> contacts;
	public ImageLoader imageLoader;
	private AvatarCache imageCache;
	
	/**
	 * The list is kept by reference, so later changes to it show only after notifyDataSetChanged.
	 */
	public EnterpriseContactAdapter(Context context, List<EnterpriseContact> contacts) {
		super();
		this.context = context;
		this.contacts = contacts;
		imageLoader = ImageLoader.getInstance();
		imageCache = AvatarCache.getInstance();
	}
	
	public void setContacts(List<EnterpriseContact> contacts) {
		this.contacts = contacts;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an id does not follow a contact when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = null;
		ContactViewHolder contactViewHolder = null;
		// A null view means no recycled row is available. The layout is then inflated against
		// parent without being attached, and the child views are cached in the tag so reuse skips
		// findViewById.
		if (view == null) {
			contactViewHolder = new ContactViewHolder();
			itemView = LayoutInflater.from(context).inflate(R.layout.search_enterprise_contact_adapter, parent, false);
			contactViewHolder.headImage = (RoundedImageView) itemView.findViewById(R.id.head_img);
			contactViewHolder.nameText = (TextView) itemView.findViewById(R.id.name);
			itemView.setTag(contactViewHolder);
		} else {
			itemView = view;
			contactViewHolder = (ContactViewHolder) itemView.getTag();
		}
		EnterpriseContact contact = this.contacts.get(position);
		contactViewHolder.nameText.setText(contact.getWrappedName());
		// setOval is set in every branch because a recycled row may still have the shape used for
		// another kind of contact; nemo avatars fall back to ic_nemo_circle_nemo in both fallback
		// slots.
		if (contact.isEnterpriseContactUser()) {
			contactViewHolder.headImage.setOval(true);
			imageLoader.loadWithPlaceholder(contact.getUser().getPic(), contactViewHolder.headImage, 0);
		} else if (contact.isEnterpriseContactNemo()) {
			contactViewHolder.headImage.setOval(false);
			imageCache.loadMemberAvatar(context, contact.getNemo().getAvatar(), contactViewHolder.headImage, 
					R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
		} else if (contact.isEnterpriseContactGroup()) {
			contactViewHolder.headImage.setOval(true);
			contactViewHolder.headImage.setImageResource(R.drawable.ic_nemo_group);
		}
		return itemView;
	}
	
	private static final class ContactViewHolder {
		RoundedImageView headImage;
		TextView nameText;
	}

}
