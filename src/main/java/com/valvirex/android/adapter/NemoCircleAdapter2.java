/*
 * Adapter for the screen that picks a nemo. Each row shows the display name of the nemo held by a
 * NemoCircle, and the action icon is always made visible. setCircles replaces the list and
 * redraws. Item ids are positions.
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

/**
 * 选择nemo界面的适配器
 */
public class NemoCircleAdapter2 extends BaseAdapter {
    private Context context;
    private List<NemoCircle> circles = null;
    public ImageLoader imageLoader;

    public NemoCircleAdapter2(Context context, List<NemoCircle> list) {
        this.context = context;
        this.circles = list;
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void setCircles(List<NemoCircle> circles) {
        this.circles = circles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Assumes circles is not null. A null list from the constructor or setCircles would fail
        // here.
        return this.circles.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        NemoCircleViewHolder holder;
        // When view is null a new row is inflated without attaching it to the parent. The holder
        // tag lets recycled rows skip the view lookups.
        if (view == null) {
            holder = new NemoCircleViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.add_nemo_select_nemo_adapter, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.action_button);
            holder.title = (TextView) view.findViewById(R.id.action_text1);
            view.setTag(holder);
        } else {
            holder = (NemoCircleViewHolder) view.getTag();
        }
        final NemoCircle sortModel = circles.get(position);

        // The title comes from the circle's nemo, so each circle must hold a non-null nemo.
        holder.title.setText(sortModel.getNemo().getDisplayName());
        // Visibility is set on every bind, so recycled rows always show the icon.
        holder.icon.setVisibility(View.VISIBLE);


        return view;

    }


    private final static class NemoCircleViewHolder {
        TextView title;
        ImageView icon;
    }
}
