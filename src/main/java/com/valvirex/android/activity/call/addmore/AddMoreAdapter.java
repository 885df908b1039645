/*
 * Backs a list view of AddMoreDataModel entries in which each row shows only an avatar, whose
 * shape and image source depend on the entry's origin device type. getView recycles rows through a
 * ViewHolder kept in the view tag. Every method that changes the list calls notifyDataSetChanged
 * afterwards. addContacts copies entries into the adapter's own list, while replaceContacts adopts
 * the caller's list object, so later edits to that list appear on the next redraw.
 */
package com.valvirex.android.activity.call.addmore;

import android.log.L;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvirex.android.R;
import com.valvirex.android.business.IconType;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.view.RoundedImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddMoreAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 until addContacts or replaceContacts runs; after
     * replaceContacts this is the caller's list, not a copy.
     */
    private List<AddMoreDataModel> contacts = new ArrayList<AddMoreDataModel>();

    private ImageLoader imageLoader;
    private AvatarCache imageDisplayer;



    /**
     * RecentFragment calls selectContact or unSelectContact right after toggling a call record's
     * check flag.
     */
    public interface ContactSelectionListener {

        abstract void selectContact(AddMoreDataModel contact);
        abstract void unSelectContact(AddMoreDataModel contact);
    }

    public AddMoreAdapter() {
        this.imageLoader = ImageLoader.getInstance();
        this.imageDisplayer = AvatarCache.getInstance();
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
        // The id is just the position, so it shifts for every later row once removeContact drops
        // an earlier one.
        return position;
    }

    @Override
    public View getView(final int position, View restoreView, final ViewGroup viewGroup) {
        final ViewHolder holder;
        View convertView;
        // A null restoreView means no row is being recycled, so one is inflated and tagged with
        // its holder; otherwise the holder comes back from the tag.
        if (restoreView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.enterprise_contact_select, viewGroup, false);
            holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.head_img);
            convertView.setTag(holder);
        } else {
            convertView = restoreView;
            holder = (ViewHolder) convertView.getTag();
        }

        AddMoreDataModel p = contacts.get(position);
        // The icon resource for the device type is the placeholder for user pictures and the whole
        // image for fixed-icon types.
        final int id = IconType.getIcon(p.getOriginDeviceType()) ;
        final String imageUrl = p.getPictureUrl();
        // Users get a round avatar loaded from the picture URL with the icon as placeholder; H323,
        // Bruce and TVBox rows are square and show the icon alone; any other type is square and
        // loaded through AvatarCache with the icon passed as both fallbacks.
        if (IconType.isUser(p.getOriginDeviceType())) {

            holder.avatarView.setOval(true);
            L.i("AddMoreSelectionAdapter","model.getDeviceType()"+p.getPictureUrl());
			imageLoader.load(holder.avatarView); 
			imageDisplayer.cancel(holder.avatarView);
			imageLoader.loadWithPlaceholder(p.getPictureUrl(), holder.avatarView, id);
			
        } else if (IconType.isH323(p.getOriginDeviceType())) {
            holder.avatarView.setOval(false);
			imageLoader.load(holder.avatarView);
			imageDisplayer.cancel(holder.avatarView);
			holder.avatarView.setImageResource(id);
		} else if (IconType.isBruce(p.getOriginDeviceType())) {
            holder.avatarView.setOval(false);
			imageLoader.load(holder.avatarView);
			imageDisplayer.cancel(holder.avatarView);
			holder.avatarView.setImageResource(id);
        } else if (IconType.isTVBox(p.getOriginDeviceType())) {
            holder.avatarView.setOval(false);
			imageLoader.load(holder.avatarView);
			imageDisplayer.cancel(holder.avatarView);
			holder.avatarView.setImageResource(id);
        } else {
            holder.avatarView.setOval(false);
			imageLoader.load(holder.avatarView);
			imageDisplayer.loadMemberAvatar(viewGroup.getContext(), imageUrl, holder.avatarView, id, id);
        }
        return convertView;
    }



    /**
     * position must lie in 0..getCount()-1, or List.remove throws.
     */
    public void removeContact(int position) {
        contacts.remove(position);
        notifyDataSetChanged();
    }

    public void addContacts(Collection<AddMoreDataModel> contactList) {
        this.contacts.clear();
        this.contacts.addAll(contactList);
        notifyDataSetChanged();
    }
    public void replaceContacts(List<AddMoreDataModel> contactList){
        this.contacts = contactList;
        notifyDataSetChanged();
    }
    /**
     * Returns the live list, so edits made through it are not announced to the view until
     * something calls notifyDataSetChanged.
     */
    public List<AddMoreDataModel> getContacts() {
        return contacts;
    }

    private static final class ViewHolder {
        RoundedImageView avatarView;
    }
}
