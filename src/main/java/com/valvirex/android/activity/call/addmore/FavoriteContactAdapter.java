/*
 * Lists favourite contacts, both people and devices, for adding to a call, and marks those already
 * in the call layout as selected. getView compares each favourite's id with the remote ids in the
 * layout infos and sets the item's selected flag. That flag then drives the in-call prompt, the
 * dimmed avatar, the forced-on action button and isEnabled.
 */
package com.valvirex.android.activity.call.addmore;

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
import com.valvirex.android.activity.call.addmore.contact.AddMoreItem;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RemoteUri;

import java.util.List;

public class FavoriteContactAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's own list object with no copy, so the caller's later edits show after the
     * next redraw.
     */
    private List<AddMoreItem> favorites = null;
    private List<SDKLayoutInfo> layoutInfos = null;
    public ImageLoader imageLoader;
    private AvatarCache avatarLoader;

    public FavoriteContactAdapter(Context context, List<AddMoreItem> favorites) {
        this.context = context;
        this.favorites = favorites;
        this.imageLoader = ImageLoader.getInstance();
        avatarLoader = AvatarCache.getInstance();
    }

    public void setFavorites(List<AddMoreItem> favorites) {
        this.favorites = favorites;
        notifyDataSetChanged();
    }

    /**
     * Reads the selected flag that getView sets, so a favourite only becomes disabled once its row
     * has been bound while its id is in the layout.
     */
    @Override
    public boolean isEnabled(int position) {
        return !favorites.get(position).isSelected();
    }

    /**
     * Passing null skips the layout match in getView; items already marked selected stay selected.
     */
    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflates with the parent for layout params but does not attach, since the list
            // attaches the returned row.
            convertView = LayoutInflater.from(context).inflate(R.layout.call_addmore_favorite_adapter, parent, false);
            holder = new ViewHolder();

            holder.promptView = (TextView) convertView.findViewById(R.id.prompt_in_calling);
            holder.actionButton = (ImageView) convertView.findViewById(R.id.action_button);
            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.head_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddMoreItem favorite = favorites.get(position);

        // Favorites already shown in the call layout are marked as selected
        if (layoutInfos != null) {
            for (SDKLayoutInfo info : layoutInfos) {
                // Favourites that are neither profiles nor devices are never matched.
                if (favorite.isProfile()) {
                    if (String.valueOf(favorite.getProfileInfo().getId()).equalsIgnoreCase(
                        RemoteUri.getUriValue(info.getRemoteID()))) {
                        favorite.setSelected(true);
                        break;
                    }
                } else if (favorite.isDevice()) {
                    if (String.valueOf(favorite.getDeviceInfo().getId()).equalsIgnoreCase(
                        RemoteUri.getUriValue(info.getRemoteID()))) {
                        favorite.setSelected(true);
                        break;
                    }
                }
            }
        }

        if (favorite.isSelected()) {

            holder.promptView.setVisibility(View.VISIBLE);
            // Alpha 150 of 255 is about 59% opacity, and saturation 0.5 halves the colour.
            holder.headImage.setAlpha(150);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.5f);
            holder.headImage.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            // Restores full opacity and colour so a recycled row does not keep another item's
            // dimming.
            holder.promptView.setVisibility(View.GONE);
            holder.headImage.setAlpha(255);
            holder.headImage.clearColorFilter();
            convertView.setEnabled(true);
        }

        // A favourite already in the call always shows the action button as selected; otherwise
        // the button follows the item's checked flag.
        if (holder.promptView.getVisibility() == View.VISIBLE) {
            holder.actionButton.setSelected(true);
        } else {
            boolean isChecked = favorite.isChecked();
            holder.actionButton.setSelected(isChecked);
        }

        holder.titleView.setText(favorite.getDisplayName());
        if (favorite.isProfile()) {
            holder.headImage.setOval(true);
            // Cancels any AvatarCache request on the recycled view before loading the profile
            // picture as an oval with placeholder 0.
            avatarLoader.cancel(holder.headImage);
            imageLoader.loadWithPlaceholder(favorite.getPictureUrl(), holder.headImage, 0);
        } else if (favorite.isDevice()) {
            holder.headImage.setOval(false);
            // Device avatars go through AvatarCache as a non-oval image, with the same drawable
            // passed in both slots.
            imageLoader.load(holder.headImage);
            avatarLoader.loadMemberAvatar(context, favorite.getPictureUrl(), holder.headImage,
                R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
        }

        return convertView;
    }

    /**
     * Caches the four bound child views, stored as the row's tag.
     */
    private static final class ViewHolder {
        TextView promptView;
        ImageView actionButton;
        RoundedImageView headImage;
        TextView titleView;
    }
}
