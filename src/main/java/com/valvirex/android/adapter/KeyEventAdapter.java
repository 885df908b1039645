/*
 * Lists recorded events, each row showing a title, duration, played and favorite styling,
 * processing state, a selection highlight and a thumbnail. The adapter works on the list passed to
 * its constructor: setEvents and removeEvent change that same list in place, and only removeEvent
 * calls notifyDataSetChanged. The title from formatEventTitle depends on currentUserId and the row
 * position, and the row background depends on selectedFileId. Both setters therefore take effect
 * on the next draw of the list.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.CommonUtils2;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.jalrovik.net.manager.UrlManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KeyEventAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    protected final Context context;

    /**
     * Shared with the caller, since setEvents clears and refills this list in place; getCount and
     * getView assume it is non-null.
     */
    protected List<KeyNemoEvent> events;

    private final int defaultBackground = R.drawable.bg_cell_state_small;
    /**
     * Starts at -1; a row is highlighted only when its event's file id equals this value.
     */
    private long selectedFileId = -1;
    private ImageLoader imageLoader;
    /**
     * Compared with the author of type 0 events to choose the keyevent_me string over the author's
     * display name.
     */
    private long currentUserId = -1;

    public KeyEventAdapter(Context context, List<KeyNemoEvent> events) {
        this.context = context;
        this.events = events;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    /**
     * notifyDataSetChanged runs even when no event has the given id.
     */
    public void removeEvent(long eeventId) {
        int index = indexOfEvent(eeventId);
        if (index != -1) {
            events.remove(index);
        }
        notifyDataSetChanged();
    }

    /**
     * Linear search by event id. Returns -1 when events is null or nothing matches; if ids repeat,
     * the first match wins.
     */
    public int indexOfEvent(long eventId) {
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).getId() == eventId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public KeyNemoEvent getEvent(int position) {
        return events.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the event id rather than the position, so it stays with the event when
        // rows shift.
        return events.get(position).getId();
    }

    /**
     * Copies into the existing list instead of replacing the reference, and does not refresh the
     * view.
     */
    public void setEvents(List<KeyNemoEvent> events) {
        this.events.clear();
        this.events.addAll(events);
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setSelectedFileId(long selectedFileId) {
        this.selectedFileId = selectedFileId;
    }

    /**
     * Builds the title in three parts. First comes an author prefix, only for type 0 events: the
     * keyevent_me string for the current user, otherwise the display name, each followed by a
     * space. Then comes a time part, and last the recording suffix.
     */
    public String formatEventTitle(KeyNemoEvent eent, int position) {
        String name = "";
        long currentTime = System.currentTimeMillis();
        if (eent.getType() == 0) {
            if (eent.getAuthor() == currentUserId) {
                name = context.getString(R.string.keyevent_me) + " ";
            } else {
                name = eent.getAuthor_display_name() + " ";
            }
        }
        // The moment-ago text is used only for the first row, and only when the event started less
        // than five minutes (300000 ms) ago. For example, a top row started 2 minutes ago gets it,
        // while the same event at position 1 gets a date.
        if (eent.getStartTime() > (currentTime - 5 * 60 * 1000)
                && position == 0) {
            name += context.getResources().getString(
                    R.string.vod_list_item_moment_ago);
        } else {
            // Yesterday is found by moving today back one day and comparing year and day of year,
            // so it also matches across a year boundary.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            int yesterdayYear = cal.get(Calendar.YEAR);
            int yesterdayDay = cal.get(Calendar.DAY_OF_YEAR);
            cal.setTime(new Date(eent.getStartTime()));
            if (yesterdayYear == cal.get(Calendar.YEAR)
                    && yesterdayDay == cal.get(Calendar.DAY_OF_YEAR)) {
                name += context.getResources().getString(
                        R.string.keyevent_yesterday);
            }
            SimpleDateFormat dateFormat;
            String format = context.getResources().getString(
                    R.string.vod_file_date_format);
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(eent.getStartTime());
            // The date part is appended whenever the moment-ago case does not apply, after the
            // yesterday text when that matched; its pattern comes from a string resource and is
            // formatted with Locale.US.
            dateFormat = new SimpleDateFormat(format, Locale.US);

            name += dateFormat.format(new Date(eent.getStartTime()));
        }
        name += context.getResources().getString(
                R.string.keyevent_recording);
        return name;
    }

    static final class KeyEventViewHolder {
        ImageView previewImage;
        ImageView playIcon;
        TextView dateText;
        TextView durationText;
        View favoriteMarker;
        ImageView processingBackground;
        TextView processingText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyNemoEvent event = events.get(position);
        KeyEventViewHolder holder;
        if (convertView == null) {
            holder = new KeyEventViewHolder();
            convertView = inflater.inflate(R.layout.keynemoevent_list_item,
                    parent, false);
            holder.previewImage = (ImageView) convertView
                    .findViewById(R.id.vod_list_item_preview);
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.keyevent_list_item_date);
            holder.durationText = (TextView) convertView
                    .findViewById(R.id.vod_list_item_duration);
            holder.favoriteMarker = convertView
                    .findViewById(R.id.keyevent_item_favority_marker);
            holder.playIcon = (ImageView) convertView
                    .findViewById(R.id.vod_list_item_play);
            holder.processingBackground = (ImageView) convertView
                    .findViewById(R.id.vod_list_item_processing_bg);
            holder.processingText = (TextView) convertView
                    .findViewById(R.id.vod_list_item_processing);
            convertView.setTag(holder);
        } else {
            holder = (KeyEventViewHolder) convertView.getTag();
        }
        // The duration is cast to int before formatting.
        holder.durationText.setText(CommonUtils2
                .formatDuration((int) event.getDuration()));
        String eventTitle = formatEventTitle(event, position);
        holder.dateText.setText(eventTitle);
        // Played events use the dimmer nemo_black_40 text color.
        if (event.isPlayed()) {
            holder.dateText.setTextColor(context.getResources().getColor(R.color.nemo_black_40));
        } else {
            holder.dateText.setTextColor(context.getResources().getColor(R.color.exp_nemo_text));
        }

        if (event.isFavority()) {
            holder.favoriteMarker.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteMarker.setVisibility(View.GONE);
        }
        // State 0 shows the processing overlay and hides the play icon; any other state hides the
        // overlay and shows the play icon.
        if (event.getState() == 0) {
            holder.playIcon.setVisibility(View.GONE);
            holder.processingBackground.setVisibility(View.VISIBLE);
            holder.processingText.setVisibility(View.VISIBLE);
        } else {
            holder.processingBackground.setVisibility(View.GONE);
            holder.processingText.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_vod_list_item_play));
        }


        // The highlight follows the file id, not the position or the event id.
        if (event.getFileId() == selectedFileId) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.keyevent_listitem_selected_bg_color));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.keyevent_listitem_normal_bg_color));
        }

        // With a thumbnail, the URL is built from the thumbnail and the file id. Without one, the
        // preview drawable is cleared and the default background is set, so a recycled row does
        // not keep an older image.
        if(event.getThumbnail() != null){
            String url = UrlManager.getInstance().getEncodedThumbnailUrl(event.getThumbnail(), event.getFileId());

            imageLoader.loadWithPlaceholder(url, holder.previewImage, defaultBackground);
        }else{
            imageLoader.load(holder.previewImage);
            holder.previewImage.setImageDrawable(null);
            holder.previewImage.setBackgroundResource(defaultBackground);
        }



        return convertView;

    }
}
