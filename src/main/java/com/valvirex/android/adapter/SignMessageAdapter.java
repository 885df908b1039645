/*
 * A list adapter over sign message models. The list can be given at construction or later with
 * setMessages, and is read back with getMessages. Counting and item lookup treat a null or empty
 * list as empty. getView inflates the message_item row when no view is recycled, collects its
 * avatar, name, state, time and button views into a holder, and returns the row.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.sign.SignMessageModel;
import com.valvirex.android.view.RoundedImageView;

import java.util.List;

public class SignMessageAdapter extends BaseAdapter {

    /**
     * May be null when the context-only constructor is used; isEmpty covers that case.
     */
    private List<SignMessageModel> messages;

    private Context context;

    class SignMessageViewHolder {
        RoundedImageView avatarImage;
        TextView nameText;
        TextView stateText;
        TextView timeText;
        ImageView actionButton;
    }

    public SignMessageAdapter (Context context){
        this.context = context;
    }

    public SignMessageAdapter(List<SignMessageModel> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    public List<SignMessageModel> getMessages() {
        return messages;
    }

    /**
     * Replaces the reference without calling notifyDataSetChanged, so the caller has to refresh
     * the view.
     */
    public void setMessages(List<SignMessageModel> messages) {
        this.messages = messages;
    }

    @Override
    public boolean isEmpty() {
        return messages == null || messages.size() == 0;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows; three messages give 3.
        return isEmpty() ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return isEmpty() ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it moves when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignMessageViewHolder signMessageViewHolder;

        // A row is inflated only when there is no recycled view and a context is set; otherwise
        // convertView is returned as it came in.
        if (convertView == null && context != null) {
            signMessageViewHolder = new SignMessageViewHolder();
            LayoutInflater inflate = LayoutInflater.from(context);
            convertView = inflate.inflate(R.layout.message_item, null);

            signMessageViewHolder.avatarImage = (RoundedImageView) convertView.findViewById(R.id.head_img);
            signMessageViewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            signMessageViewHolder.stateText = (TextView) convertView.findViewById(R.id.state);
            signMessageViewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            signMessageViewHolder.actionButton = (ImageView) convertView.findViewById(R.id.btn_right);
        }
        return convertView;
    }
}
