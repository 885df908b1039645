/*
 * Shows one row per NemoCircle with the display name of the circle's nemo, reusing row views
 * through a ViewHolder kept in each view's tag. setCircles swaps in a new list and refreshes the
 * attached list view. Count, items and ids are all read straight from that list.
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
import com.valvirex.android.rest.model.NemoCircle;

import java.util.List;

public class NemoCircleAdapter extends BaseAdapter {

    private List<NemoCircle> circles = null;
    private Context context;

    public ImageLoader imageLoader;

    public NemoCircleAdapter(Context mcontext, List<NemoCircle> circles) {
        this.context = mcontext;
        this.circles = circles;
        this.imageLoader = ImageLoader.getInstance();
    }

    public void setCircles(List<NemoCircle> circles) {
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
        // The position doubles as the id, so a row's id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder from its
        // tag supplies the child views without another findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_member_select_nemo_adapter, viewGroup, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.action_button);
            holder.title = (TextView) convertView.findViewById(R.id.action_text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NemoCircle circle = circles.get(position);
        holder.title.setText(circle.getNemo().getDisplayName());
        // Set on every bind because rows are recycled, so the icon shows as visible whatever state
        // the reused row had.
        holder.icon.setVisibility(View.VISIBLE);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
