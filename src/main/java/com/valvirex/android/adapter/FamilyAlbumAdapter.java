/*
 * Lists family albums, one row per device. Each row shows the device display name, a default album
 * picture and an unread-count badge. setAlbums replaces the list and clearUnreadCount changes
 * counts in place; both trigger a redraw. Item ids are device ids, not positions. Each time a
 * badge is shown, GrowingIO VdsAgent checks run in turn, and at most one of them reports the call.
 */
package com.valvirex.android.adapter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.FamilyAlbum;
import com.valvirex.android.view.BadgeView;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.List;

public class FamilyAlbumAdapter extends BaseAdapter {

    protected List<FamilyAlbum> albums;
    protected final Context context;
    private final LayoutInflater inflater;

    public FamilyAlbumAdapter(Context context, List<FamilyAlbum> albums) {
        this.context = context;
        this.albums = albums;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Assumes albums is not null. Neither the constructor nor setAlbums replaces a null list.
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    public FamilyAlbum getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the album's device id as the stable row id, so ids follow the device rather than
        // its position in the list.
        return albums.get(position).getDeviceId();
    }

    public void setAlbums(List<FamilyAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public List<FamilyAlbum> getAlbums() {
        return albums;
    }

    /**
     * Changes the matching album objects directly. Every album with that device id is set to zero,
     * and each match causes its own redraw request.
     */
    public void clearUnreadCount(long deviceId) {
        for (FamilyAlbum albumItem: albums) {
            if (albumItem.getDeviceId() == deviceId) {
                albumItem.setUnReadCount(0);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final FamilyAlbum album = albums.get(position);
        FamilyAlbumViewHolder holder = null;
        View convertedView = null;
        // New rows inflate against the parent without attaching to it, and build a BadgeView over
        // the badge TextView. The holder is stored as the tag so recycled rows reuse both.
        if (convertView == null) {
            holder = new FamilyAlbumViewHolder();
            convertedView = inflater.inflate(R.layout.fragment_album_circle_list_item, parent, false);
            holder.headImage = (ImageView) convertedView.findViewById(R.id.head_img);
            holder.title = (TextView) convertedView.findViewById(R.id.title);
            holder.actionButton = (ImageView) convertedView.findViewById(R.id.action_button);
            holder.badge = (TextView) convertedView.findViewById(R.id.badge);
            holder.badgeView = new BadgeView(context, holder.badge, false);
            holder.badgeView.setBadgePosition(BadgeView.POSITION_CENTER);
            convertedView.setTag(holder);
        } else {
            holder = (FamilyAlbumViewHolder) convertView.getTag();
            convertedView = convertView;
        }

        // A recycled row may still show the badge from its previous album, so the badge is hidden
        // whenever the count is zero or less.
        if (album.getUnReadCount() > 0) {
            // The badge text is the plain count, for example 3 unread items give "3".
            holder.badgeView.setText(String.valueOf(album.getUnReadCount()));
            BadgeView badgeView = holder.badgeView;
            badgeView.show();
            // GrowingIO tracking hooks for the show() call
            boolean tracked = false;
            if (VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) (Object) badgeView);
                tracked = true;
            }
            // The tracked flag makes each later check run only if no earlier one matched, so at
            // most one VdsAgent report is made per show().
            if (!tracked
                    && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) badgeView);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) badgeView);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) badgeView);
            }
        } else {
            holder.badgeView.hide();
        }
        // Every row gets the same default album picture; the row's image is not set per album.
        holder.headImage.setImageResource(R.drawable.ic_default_album);
        holder.title.setText(album.getDeviceDisplayName());

        return convertedView;
    }

    static final class FamilyAlbumViewHolder {
        ImageView headImage;
        TextView title;
        TextView badge;
        BadgeView badgeView;
        ImageView actionButton;
    }
}
