/*
 * Shows circle entries as rows, each with the user's display name, profile picture and a selection
 * mark that is visible only when the entry is selected. As in the other adapters, a holder stored
 * as the row's tag carries the child views between uses. updateCircles replaces the list and
 * redraws.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.model.WrappedUserNemoCircle;

import java.util.List;

public class CircleManagerAdapter extends BaseAdapter {
    private Context context;
    private List<WrappedUserNemoCircle> circles = null;
    public ImageLoader imageLoader;

    public CircleManagerAdapter(Context con, List<WrappedUserNemoCircle> circles) {
        context = con;

        this.circles = circles;
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Keeps the caller's list reference and triggers a redraw. getCount then reads size() from it,
     * so it must not be null.
     */
    public void updateCircles(List<WrappedUserNemoCircle> circles) {
        this.circles = circles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        CircleViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CircleViewHolder();
            // Passing the parent with attachToRoot false applies the parent's layout parameters
            // without adding the row to the parent, which the adapter's caller does itself.
            view = LayoutInflater.from(context).inflate(R.layout.change_manager_adapter, parent, false);
            viewHolder.headImage = (ImageView) view.findViewById(R.id.head_img);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.selectionView = (ImageView) view.findViewById(R.id.selection_view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (CircleViewHolder) view.getTag();
        }

        WrappedUserNemoCircle wrappedUserNemoCircle = circles.get(position);
        // Visibility is set on every bind, so a recycled row never keeps the mark of the entry it
        // showed before.
        viewHolder.selectionView.setVisibility(wrappedUserNemoCircle.isSelected() ? View.VISIBLE:View.GONE);
        viewHolder.nameView.setText(wrappedUserNemoCircle.getUserNemoCircle().getUser().getDisplayName());
        imageLoader.loadWithPlaceholder(wrappedUserNemoCircle.getUserNemoCircle().getUser().getProfilePicture(), viewHolder.headImage, 0);

        return view;
    }

    private static final class CircleViewHolder {
        ImageView headImage;
        TextView nameView;
        ImageView selectionView;
    }
}
