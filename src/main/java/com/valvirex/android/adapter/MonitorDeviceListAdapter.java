/*
 * Binds a list of monitored-device models to list rows and sends row taps, slider triggers and
 * event-thumbnail taps to a single Listener. getView inflates or reuses a row and caches its child
 * views in a ViewHolder stored in the row's tag. It then sets the row from the model: avatar
 * background, privacy flag, use mode, presence state, and either a strip of recorded-event
 * thumbnails or an auto-record info panel. ViewHolder.resolveState turns the device presence
 * string into a ViewState, and ViewHolder.updateState shows or hides the overlay views for that
 * state. The adapter holds the caller's list by reference, so removeDevice and updateAvatar change
 * that same list.
 */
package com.valvirex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.log.L;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.utils.CommonUtils2;
import android.utils.imagecache.ImageLoader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.view.SliderRelativeLayout;
import com.valvirex.android.activity.call.view.svc.OpenGLTextureView;
import com.valvirex.android.model.MonitorDeviceListModel;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.utils.Formatter;
import com.bumptech.glide.request.RequestOptions;
import com.jalrovik.net.manager.UrlManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MonitorDeviceListAdapter extends BaseAdapter {

    private static final String TAG = "MonitorDeviceListAdapter";

    /**
     * Static, so every adapter instance and every ViewHolder shares one rotation; each constructor
     * loads it again, and updateState starts it on the loading image.
     */
    private static Animation rotateAnimation;

    private Context context;

    private Listener listener;
    /**
     * Background used when the device has no avatar, and also the placeholder for event
     * thumbnails.
     */
    private final int bgImg2 = R.drawable.bg_cell_state_small;

    SimpleDateFormat timeFormat = null;
    SimpleDateFormat dateFormat = null;

    static final int MODE_NORMAL = 0;
    static final int MODE_COMPACT = 1;

    /**
     * The caller's list itself, not a copy; null is allowed and makes getCount return 0.
     */
    private List<MonitorDeviceListModel> models = null;

    /**
     * Id of the current user, compared with an event's author in addEventView; -1 until setSelfId
     * is called.
     */
    private long selfId = -1;

    /**
     * Fades for the tap-to-show action icon: show takes 150 ms and hide takes 300 ms, both built
     * in initAnimations.
     */
    private AlphaAnimation showAnimation = null;
    private AlphaAnimation hideAnimation = null;

    static final int TYPE_DEVICE = 0;
    static final int TYPE_EMPTY = 1;

    public ImageLoader imageLoader;

    /**
     * Stores the list reference and builds the shared rotation and the date formatter; selfId and
     * the listener stay unset until their setters are called.
     */
    public MonitorDeviceListAdapter(Context ctx, List<MonitorDeviceListModel> models) {
        context = ctx;
        this.models = models;
        this.imageLoader = ImageLoader.getInstance();

        rotateAnimation = AnimationUtils.loadAnimation(ctx, R.anim.rotate);
        LinearInterpolator line = new LinearInterpolator();
        rotateAnimation.setInterpolator(line);

        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        // The date pattern comes from a string resource, so it can vary by locale, while Locale.US
        // fixes the symbols it uses; it is the fallback when Formatter returns null.
        dateFormat = new SimpleDateFormat(
                context.getString(R.string.vod_file_dateonly_format),
                Locale.US);
        initAnimations();
    }

    private void initAnimations() {

        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(150);

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(300);
    }

    /**
     * Replaces the list and redraws every visible row at once.
     */
    public void setModels(List<MonitorDeviceListModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    /**
     * Not followed by a refresh, so only rows bound after this call use the new id.
     */
    public void setSelfId(long id) {
        selfId = id;
    }

    public void setListener(Listener l) {
        listener = l;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return (models == null) ? 0 : models.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when removeDevice takes an entry out.
        return position;
    }

    @Override
    public Object getItem(int i) {
        return this.models.get(i);
    }

    /**
     * Callbacks for row actions; each one is reached only while a listener is set, and onBind runs
     * last in getView so it can change any view the adapter has just set.
     */
    public interface Listener {

        void onItemClick(MonitorDeviceListModel model);

        void onMoreClick();

        void onSettingClick(MonitorDeviceListModel model);

        void onTrigger2(SliderRelativeLayout slider, MonitorDeviceListModel model);

        void onBind(ViewHolder holder, MonitorDeviceListModel model);

        /**
         * Receives the tapped thumbnail's event together with the device config captured when the
         * thumbnail was built.
         */
        void onEventClick(KeyNemoEvent event, Config config);

        void onRecordClick(MonitorDeviceListModel model);
    }

    /**
     * Removes only the first model whose device id matches, then refreshes; if nothing matches,
     * the list stays the same and no refresh is made.
     */
    public void removeDevice(long deviceId) {
        for (MonitorDeviceListModel model : models) {
            if (model.getUserDevice().getId() == deviceId) {
                // The break must follow the remove: going on with the for-each iterator after
                // changing the list would throw ConcurrentModificationException.
                models.remove(model);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated with attachToRoot false, since the list attaches it itself; its
        // children are looked up once and then read back from the tag on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            final View view = LayoutInflater.from(context).inflate(
                    R.layout.monitor_device_list_adapter, parent, false);

            holder.videoViewLayout = (RelativeLayout) view.findViewById(R.id.video_view_layout);
            holder.imgBg = (ImageView) view.findViewById(R.id.img_bg);
            holder.imgActionIcon = (ImageView) view.findViewById(R.id.img_action_icon);
            holder.imgLoading = (ImageView) view.findViewById(R.id.img_loading);
            holder.imgBlackBg = (ImageView) view.findViewById(R.id.img_black_bg);
            holder.imgState = (ImageView) view.findViewById(R.id.img_state);
            holder.imgConnectFailedBtn = (ImageView) view
                    .findViewById(R.id.image_connect_failed_btn);
            holder.otherObserversLayout = (LinearLayout) view
                    .findViewById(R.id.other_observers_layout);
            holder.circleSettingLayout = (RelativeLayout) view
                    .findViewById(R.id.iv_circle_setting_relativeLayout);
            holder.tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
            holder.tvNemoType = (TextView) view.findViewById(R.id.tv_nemo_type);
            holder.tvState = (TextView) view.findViewById(R.id.tv_state);
            holder.tvConnectFailed = (TextView) view.findViewById(R.id.tv_connect_failed);

            holder.videoView = (OpenGLTextureView) view.findViewById(R.id.video_view);
            holder.scrollTalkBar = (SliderRelativeLayout) view.findViewById(R.id.scroll_talk_bar);
            holder.eventScrollLayout = (LinearLayout) view
                    .findViewById(R.id.videoEventScrollLayout);
            holder.eventScrollView = (HorizontalScrollView) view
                    .findViewById(R.id.videoEventScrollView);
            holder.autoRecordInfo = (RelativeLayout) view.findViewById(R.id.auto_record_info);
            holder.recordType = (TextView) view.findViewById(R.id.record_type);
            holder.noRecordTitle = (TextView) view.findViewById(R.id.no_record_title);
            holder.noRecordImage = (ImageView) view.findViewById(R.id.no_record_image);
            holder.nettoolAdvice = (ImageView)view.findViewById(R.id.nemo_nettool_advice);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Read directly by position; the listeners below look the model up again by position when
        // tapped.
        MonitorDeviceListModel model = models.get(position);

        // 设置背景
        if (!CommonUtils2.isBlank(model.getUserDevice().getAvatar())) {

            // Two loads go to the same ImageView: the first gives a plain placeholder, and the
            // second adds placeholder and error images plus, on API levels above 17, the loader's
            // transformation.
            imageLoader.loadWithPlaceholder(model.getUserDevice().getAvatar(), holder.imgBg,
                    R.drawable.bg_contact_top_gray);

            RequestOptions opts = new RequestOptions();
            opts.placeholder(R.drawable.bg_contact_top_gray).error(R.drawable.bg_contact_top_gray);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                opts.transform(imageLoader.createTransformation());
            }

            imageLoader.loadWithOptions(model.getUserDevice().getAvatar(), holder.imgBg, opts);
        } else {
            // A blank avatar uses the small state background instead.
            holder.imgBg.setImageResource(bgImg2);
        }

        // The privacy value is copied in as the row's active flag before updateState, because
        // updateState takes a different path for inactive rows.
        holder.setActive(model.getPrivacy());
        String useMode = CommonUtils2.toStringOrDefault(
                model.getUserDevice().getConfig().getUseMode(), "");
        // A use mode of "1" marks the row disabled; the same check below hides the video area and
        // the event and record panels.
        holder.setDisabled(useMode.equalsIgnoreCase("1"));
        // resolveState also writes tvState text, and its result goes straight to updateState.
        holder.updateState(holder.resolveState(model));
        // Cleared on every bind so views added for an earlier model do not stay on a recycled row.
        holder.otherObserversLayout.removeAllViews();
        holder.nettoolAdvice.setVisibility(model.isHaveNettooleAdvice() ? View.VISIBLE : View.GONE);
        String nemoType = CommonUtils2.toStringOrDefault(model.getUserDevice().getConfig()
                .getNemoType(), "");
        // Only the public type shows the label; the two leading spaces separate it from the text
        // next to it.
        if (nemoType.equals(Config.NemoType.PUBLIC.getType())) {
            holder.tvNemoType.setText( "  " + context.getResources()
                    .getString(R.string.public_nemo_prompt));
            holder.tvNemoType.setVisibility(View.VISIBLE);
        } else {
            holder.tvNemoType.setVisibility(View.GONE);
        }

        holder.tvUserName.setText(model.getUserDevice().getDisplayName());

        final ImageView actionIcon = holder.imgActionIcon;
        // Captured at bind time, so the video tap below uses the privacy value from this bind.
        final boolean active = holder.active;

        // Each tap listener captures the position and fetches the model when tapped, so it gets
        // whatever the list holds at that index then.
        holder.imgActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onItemClick(models.get(position));
                }
            }
        });
        holder.autoRecordInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onRecordClick(models.get(position));
                }
            }
        });

        holder.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Tapping the video toggles the action icon: a visible icon fades out, and a
                // hidden one fades in only on an active row.
                if (actionIcon.getVisibility() == View.VISIBLE) {
                    actionIcon.startAnimation(hideAnimation);
                    actionIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (active) {
                        actionIcon.startAnimation(showAnimation);
                        actionIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        holder.imgConnectFailedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });
        if (CommonUtils2.toStringOrDefault(model.getUserDevice().getConfig().getUseMode(), "")
                .equalsIgnoreCase("1")) {
            holder.videoViewLayout.setVisibility(View.GONE);
        } else {
            holder.videoViewLayout.setVisibility(View.VISIBLE);
        }

        // A recycled slider may still hold an earlier drag offset or a disabled state, so both are
        // reset before the new trigger listener is attached.
        holder.scrollTalkBar.resetPosition();
        holder.scrollTalkBar.setEnabled(true);
        holder.scrollTalkBar.setOnTriggerListener(new SliderRelativeLayout.OnTriggerListener() {
            @Override
            public void onTrigger(SliderRelativeLayout slider) {
                if (listener != null) {
                    listener.onTrigger2(slider, models.get(position));
                }
            }
        });
        holder.circleSettingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onSettingClick(models.get(position));
                }
            }
        });

        // The event strip and record panel are set up only while a listener is set; otherwise they
        // keep what the previous bind left.
        if (listener != null) {
            List<KeyNemoEvent> eventList = model.getEventList();
            int eventCnt = -1;
            if (model.getUserDevice() != null && model.getUserDevice().getConfig() != null) {
                String autoRecord = model.getUserDevice().getConfig().getAutoRecord();
                if (autoRecord != null) {
                    // Only the text before the first "/" is the limit, e.g. "5/30" gives 5. A null
                    // or unparsable limit keeps -1, and any value of zero or less falls back to 10
                    // below.
                    String eventLimit = autoRecord.split("/")[0];
                    try {
                        eventCnt = Integer.valueOf(eventLimit);
                    } catch (NumberFormatException ex) {
                        eventCnt = -1;
                    }
                }
            }
            if (eventCnt <= 0) {
                eventCnt = 10;
            }
            // Old thumbnails from the recycled row are removed before any new ones are added.
            holder.eventScrollLayout.removeAllViews();
            // The strip is used only when events exist, use mode is not "1", and auto-record is
            // set and not OFF; otherwise the record info panel is used instead.
            if (eventList != null && eventList.size() > 0
                    && !CommonUtils2.toStringOrDefault(model.getUserDevice().getConfig()
                            .getUseMode(), "").equalsIgnoreCase("1")
                    && model.getUserDevice().getConfig().getEnableAutoRecord() != null
                    && !model.getUserDevice().getConfig().getEnableAutoRecord()
                            .equalsIgnoreCase(Config.EnableAutoRecordType.OFF.getType())) {
                // Thumbnails are built even for an inactive row, but their containers stay hidden.
                if (holder.active) {
                    holder.eventScrollLayout.setVisibility(View.VISIBLE);
                    holder.eventScrollView.setVisibility(View.VISIBLE);
                } else {
                    holder.eventScrollLayout.setVisibility(View.GONE);
                    holder.eventScrollView.setVisibility(View.GONE);
                }
                holder.autoRecordInfo.setVisibility(View.GONE);
                // the limit counts every listed event, not only the shown ones
                int kk = 0;
                boolean firstShown = true;
                for (KeyNemoEvent event : eventList) {

                    // Only events of type 1 that belong to this row's device become thumbnails.
                    if (event.getDevice() == model.getUserDevice().getId()
                            && event.getType() == 1) {
                        final KeyNemoEvent e = event;
                        final Config c = model.getUserDevice().getConfig();
                        // first is true only for the first event that passes the filter above, so
                        // that thumbnail gets the leading margin and the first flag passed to
                        // Formatter.
                        addEventView(holder, e, firstShown, c);
                        firstShown = false;
                    }
                    // The check comes after handling, so with a limit of 2 the loop handles three
                    // events and then stops on the third, when kk reaches 3.
                    if (++kk > eventCnt) {
                        break;
                    }
                }
            } else {
                // An active row in a mode other than "1" gets the auto-record description; the
                // other cases hide the strip and show the panel only when use mode is not "1".
                if (holder.active
                        && !CommonUtils2.toStringOrDefault(
                                model.getUserDevice().getConfig().getUseMode(), "")
                                .equalsIgnoreCase("1")) {
                    bindRecordInfo(holder, true, model.getUserDevice().getConfig());
                } else {
                    holder.eventScrollLayout.setVisibility(View.GONE);
                    holder.eventScrollView.setVisibility(View.GONE);
                    if (CommonUtils2.toStringOrDefault(
                            model.getUserDevice().getConfig().getUseMode(), "").equalsIgnoreCase(
                            "1")) {
                        holder.autoRecordInfo.setVisibility(View.GONE);
                    } else {
                        holder.autoRecordInfo.setVisibility(View.VISIBLE);
                    }
                }
            }
            // 隐私模式关闭开启自动录制
            if (!holder.active) {
                holder.autoRecordInfo.setVisibility(View.GONE);
            }

        }
        // Called after all default binding, so anything the listener changes on the holder wins
        // over the values set above.
        if (listener != null) {
            listener.onBind(holder, model);
        }
        return convertView;
    }

    /**
     * A null config, or an empty enable-auto-record value, leaves every view as it was; otherwise
     * the strip is hidden and the panel shows the title and record-type text for that setting.
     */
    private void bindRecordInfo(final ViewHolder holder, boolean first, Config config) {
        if (config == null) {
            return;
        }
        String autoRecord = config.getEnableAutoRecord();
        if (!TextUtils.isEmpty(autoRecord)) {
            holder.eventScrollLayout.setVisibility(View.GONE);
            holder.eventScrollView.setVisibility(View.GONE);
            // OFF hides the image and type line and shows the off text; ALL shows the no-record
            // title without the image; any other value shows the image, title and type line.
            if (autoRecord.equalsIgnoreCase(Config.EnableAutoRecordType.OFF.getType())) {
                holder.noRecordImage.setVisibility(View.GONE);
                holder.recordType.setVisibility(View.GONE);
                holder.noRecordTitle.setText(R.string.keyevent_auto_record_off_text);
            } else if (autoRecord.equalsIgnoreCase(Config.EnableAutoRecordType.ALL.getType())) {
                holder.noRecordImage.setVisibility(View.GONE);
                holder.noRecordTitle.setText(R.string.no_record);
                holder.recordType.setVisibility(View.GONE);
            } else {
                holder.noRecordImage.setVisibility(View.VISIBLE);
                holder.noRecordTitle.setText(R.string.no_record);
                holder.recordType.setVisibility(View.VISIBLE);
            }
            holder.autoRecordInfo.setVisibility(View.VISIBLE);
            // The type text is set even when the type line is hidden, using the description from
            // getAutoRecordText.
            String recordText = getAutoRecordText(config);
            holder.recordType.setText(context.getResources().getString(R.string.record_type,
                    recordText));
        }
    }

    /**
     * Maps the enable-auto-record value to its display text, ignoring case; a null config, an
     * empty value or an unknown value all give an empty string.
     */
    private String getAutoRecordText(Config config) {
        if (config == null) {
            return "";
        }
        String autoRecord = config.getEnableAutoRecord();
        String str = "";
        if (!TextUtils.isEmpty(autoRecord)) {
            if (autoRecord.equalsIgnoreCase(Config.EnableAutoRecordType.ALL.getType())) {
                str = context.getResources().getString(R.string.keyevent_auto_record_all_text);
            } else if (autoRecord.equalsIgnoreCase(Config.EnableAutoRecordType.ONLY_CHILDREN.getType())) {
                str = context.getResources().getString(
                        R.string.keyevent_auto_record_only_children_text);
            } else if (autoRecord.equalsIgnoreCase(Config.EnableAutoRecordType.OFF.getType())) {
                str = context.getResources().getString(R.string.keyevent_auto_record_off_text);
            }
        }
        return str;

    }

    @SuppressLint("ResourceAsColor")
    private void addEventView(ViewHolder holder, KeyNemoEvent e, boolean first, final Config c) {
        // All sizes come from the screen width in pixels, with integer division: for a width of
        // 1080, padding is 27, thumbWidth is 1080*186/640 = 313 and thumbHeight is 313*116/186 =
        // 195.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int padding = dm.widthPixels / 40; // pixels
        int thumbWidth = dm.widthPixels * 186 / 640; // pixels
        int thumbHeight = thumbWidth * 116 / 186; // pixels

        // Applied again on every call so the strip wraps its content as thumbnails are added.
        holder.eventScrollLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        ImageView thumbnail = new ImageView(context);
        // Two pixels smaller than the cell with a one-pixel top and left margin, so the image sits
        // inset inside its cell.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(thumbWidth - 2,
                thumbHeight - 2);
        imgParams.setMargins(1, 1, 0, 0);
        thumbnail.setLayoutParams(imgParams);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With no thumbnail path, the placeholder is set as a background and no load is made.
        if (e.getThumbnail() != null) {
            String s2 = UrlManager.getInstance().getEncodedThumbnailUrl(e.getThumbnail(),
                    e.getFileId());
            imageLoader.loadWithPlaceholder(s2, thumbnail, R.drawable.bg_cell_state_small);
        } else {
            thumbnail.setBackgroundResource(R.drawable.bg_cell_state_small);
        }
        // The event rides in the view tag so the tap handler can read it back; the listener field
        // itself is read at tap time.
        thumbnail.setTag(e);
        thumbnail.setClickable(true);
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                KeyNemoEvent e = (KeyNemoEvent) v.getTag();
                if (listener != null) {
                    listener.onEventClick(e, c);
                }
            }
        });

        // video thumbnail layer
        View player_left = new View(context);
        // A black layer at 15% alpha, added first so it sits beneath the thumbnail.
        player_left.setBackgroundColor(Color.BLACK);
        player_left.setAlpha(0.15f);

        View textBg = null;
        TextView processText = null;

        RelativeLayout relayout = new RelativeLayout(context);
        LinearLayout.LayoutParams relayoutParams = new LinearLayout.LayoutParams(thumbWidth,
                thumbHeight, 1.0f);
        relayout.setLayoutParams(relayoutParams);

		/* draw player layer */
        relayout.addView(player_left);
        // RelativeLayout draws its children in the order they are added, so each later view
        // (processing overlay, time label) covers the earlier ones.
        relayout.addView(thumbnail);

        // State 0 adds a 40% black overlay and a processing label on top of the thumbnail.
        if (e.getState() == 0) {
            // create black background
            textBg = new View(context);
            textBg.setBackgroundColor(context.getResources().getColor(R.color.nemo_black_40));
            relayout.addView(textBg);

            // create "processing" label
            processText = new TextView(context);
            RelativeLayout.LayoutParams processLabelParams = new RelativeLayout.LayoutParams(200,
                    100);
            // Offsets from the cell's center place the fixed 200 by 100 label box roughly in the
            // middle of the thumbnail.
            processLabelParams.setMargins(thumbWidth / 2 - 55, thumbHeight / 2 - 23, 0, 0);
            processText.setLayoutParams(processLabelParams);
            processText.setTextColor(Color.WHITE);
            processText.setText(context.getResources().getString(R.string.vod_list_processing));
            relayout.addView(processText);
        }

        // A 140-pixel single-line label pinned to the bottom-right corner with a 6-pixel inset.
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(140,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        textParams.setMargins(0, 0, 6, 6);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(textParams);
        textView.setSingleLine();
        textView.setTextColor(context.getResources().getColor(R.color.valvirex_white));

        // Played events get a darker background; unplayed ones get the not-played color at alpha
        // 150 out of 255.
        if (e.isPlayed()) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.nemo_black_60));
        } else {
            textView.setBackgroundColor(context.getResources().getColor(
                    R.color.keyevent_listitem_info_notplay));
            textView.getBackground().setAlpha(150);
        }
        textView.setTextSize(10);

        // Type 0 shows the author plus a recording suffix; a null author name leaves the new label
        // empty.
        if (e.getType() == 0) {
            String authorName = e.getAuthor_display_name();
            // The current user's own recordings show the "me" string instead of their display
            // name.
            if (e.getAuthor() == selfId) {
                authorName = context.getString(R.string.keyevent_me);
            }
            if (authorName != null) {
                textView.setText(authorName + context.getString(R.string.keyevent_recording));
            }
        } else if (e.getType() == 1) {
            // Formatter may return null, and then the fixed date pattern is used; first is passed
            // on so the first thumbnail can be formatted differently.
            long millis = e.getStartTime();
            String formattedTime = Formatter.formatTimestamp(context, millis, first);
            if (formattedTime == null) {
                formattedTime = dateFormat.format(new Date(millis));
            }
            L.i(TAG, "REC_TYPE_AUTO:" + formattedTime);
            textView.setText(formattedTime);
        } else {
            long millis = e.getStartTime();
            String formattedTime = Formatter.formatTimestamp(context, millis, first);
            if (formattedTime == null) {
                formattedTime = dateFormat.format(new Date(millis));
            }
            L.i(TAG, "time:" + formattedTime);
            textView.setText(formattedTime);
        }
        // An outer wrapper carries the spacing: the first cell gets padding on both sides, and
        // later cells get it only on the right.
        RelativeLayout relayout2 = new RelativeLayout(context);
        LinearLayout.LayoutParams relayoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        if (first) {
            relayoutParams2.setMargins(padding, 0, padding, 0);
        } else {
            relayoutParams2.setMargins(0, 0, padding, 0);
        }
        relayout2.setLayoutParams(relayoutParams2);
        relayout.addView(textView);
        relayout2.addView(relayout);
        holder.eventScrollLayout.addView(relayout2);
    }

    /**
     * Returns the live list, so changes through it show up in the adapter only after a refresh.
     */
    public List<MonitorDeviceListModel> getModels() {
        return models;
    }

    /**
     * Updates every device with a matching id, in place; no refresh is done, so visible rows
     * change only on their next bind.
     */
    public void updateAvatar(long nemoId, String avatar) {
        for (int i = 0; i < models.size(); i++) {
            UserDevice ud = models.get(i).getUserDevice();
            if (ud.getId() == nemoId) {
                ud.setAvatar(avatar);
            }
        }
    }

    /**
     * resolveState produces only DEFAULT, ON_STATE_0FFLINE, ON_STATE_DND, BUSY, EXPIRED and
     * ENTERPRISE_MODE; the other values must be passed to updateState directly.
     */
    public enum ViewState {
        DEFAULT, LOADING, ON_STATE_0FFLINE, ON_STATE_DND, CONNECT_FAILED, PEAR_NOT_FOUND, BUSY, EXPIRED, ENTERPRISE_MODE, CONNECT_MANUAL, CONNECTED,
    }

    /**
     * Static and public, so the listener's onBind callback can use a row's views and its state
     * flags.
     */
    public static final class ViewHolder {
        public ImageView imgBg;
        public ImageView imgActionIcon;
        public ImageView imgLoading;
        public ImageView imgBlackBg;
        public ImageView imgState;
        public ImageView imgConnectFailedBtn;
        public LinearLayout otherObserversLayout;

        public TextView tvUserName;
        public TextView tvNemoType;

        public RelativeLayout circleSettingLayout;

        public TextView tvState;
        public TextView tvConnectFailed;
        public RelativeLayout videoViewLayout;
        public OpenGLTextureView videoView;
        public SliderRelativeLayout scrollTalkBar;
        public LinearLayout eventScrollLayout;
        public HorizontalScrollView eventScrollView;
        public RelativeLayout autoRecordInfo;
        public TextView recordType;
        public TextView noRecordTitle;
        public ImageView noRecordImage;
        public ImageView nettoolAdvice;

        /**
         * Last state applied by updateState on an active row; inactive rows leave it unchanged.
         */
        public ViewState state = ViewState.DEFAULT;
        /**
         * Set from the model's privacy value on every bind; when false, updateState shows the
         * privacy overlay and skips the state logic.
         */
        public boolean active = false;
        public boolean disabled = false;

        public ViewHolder() {
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        /**
         * True only for an active, enabled row whose last applied state is neither offline nor
         * DND.
         */
        public boolean isInteractive() {
            return !disabled && active && state != ViewState.ON_STATE_0FFLINE
                    && state != ViewState.ON_STATE_DND;
        }

        /**
         * The active flag must be set before this call, because it picks between the privacy
         * overlay and the state-driven one.
         */
        public void updateState(ViewState newState) {

            // An inactive row shows the privacy text, centered at size 14, and hides the loading
            // spinner, retry button, event strip, record panel and action icon.
            if (!active) {
                // 设置背景
                imgBg.setVisibility(View.VISIBLE);
                tvConnectFailed.setVisibility(View.VISIBLE);
                tvConnectFailed.setText(R.string.device_state_privacy);
                tvConnectFailed.setTextSize(14);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tvConnectFailed.setLayoutParams(params);
                eventScrollView.setVisibility(View.GONE);
                autoRecordInfo.setVisibility(View.GONE);
                imgLoading.setVisibility(View.GONE);
                imgLoading.clearAnimation();
                imgConnectFailedBtn.setVisibility(View.GONE);
                // 设置点击白色遮盖
                imgActionIcon.setVisibility(View.GONE);
                // Returns before state is assigned, so state, imgBlackBg, videoView and tvState
                // keep their earlier values.
                return;
            }
            state = newState;
            // 设置背景
            boolean isBgVisible = newState == ViewState.DEFAULT
                    || newState == ViewState.LOADING
                    || newState == ViewState.BUSY
                    || newState == ViewState.EXPIRED
                    || newState == ViewState.ON_STATE_0FFLINE
                    || newState == ViewState.ON_STATE_DND
                    || newState == ViewState.CONNECT_FAILED
                    || newState == ViewState.PEAR_NOT_FOUND
                    || newState == ViewState.CONNECT_MANUAL;
            imgBg.setVisibility(isBgVisible ? View.VISIBLE : View.GONE);

            boolean isTrue = false;

            // 设置点击白色遮盖
            isTrue = newState == ViewState.CONNECTED;
            imgActionIcon.setVisibility(isTrue ? View.VISIBLE : View.GONE);

            // 图片动画
            isTrue = newState == ViewState.LOADING;
            imgLoading.setVisibility(isTrue ? View.VISIBLE : View.GONE);
            if (isTrue) {
                imgLoading.startAnimation(rotateAnimation);
            } else {
                imgLoading.clearAnimation();
            }

            // The black cover, retry button and status text all share one set of states; it
            // excludes LOADING, CONNECTED, ON_STATE_0FFLINE and ENTERPRISE_MODE.
            isTrue = newState == ViewState.DEFAULT || newState == ViewState.BUSY
                    || newState == ViewState.EXPIRED
                    || newState == ViewState.CONNECT_FAILED
                    || newState == ViewState.PEAR_NOT_FOUND
                    || newState == ViewState.ON_STATE_DND
                    || newState == ViewState.CONNECT_MANUAL;
            imgBlackBg.setVisibility(isTrue ? View.VISIBLE : View.GONE);

            isTrue = newState == ViewState.DEFAULT || newState == ViewState.BUSY
                    || newState == ViewState.EXPIRED
                    || newState == ViewState.CONNECT_FAILED
                    || newState == ViewState.PEAR_NOT_FOUND
                    || newState == ViewState.ON_STATE_DND
                    || newState == ViewState.CONNECT_MANUAL;
            imgConnectFailedBtn.setVisibility(isTrue ? View.VISIBLE : View.GONE);

            isTrue = newState == ViewState.DEFAULT || newState == ViewState.BUSY
                    || newState == ViewState.EXPIRED
                    || newState == ViewState.CONNECT_FAILED
                    || newState == ViewState.PEAR_NOT_FOUND
                    || newState == ViewState.ON_STATE_DND
                    || newState == ViewState.CONNECT_MANUAL;
            tvConnectFailed.setVisibility(isTrue ? View.VISIBLE : View.GONE);
            // Each status sets its own text, and all use the same layout: centered, below the
            // retry button, 10-pixel top margin, size 12 text.
            if (newState == ViewState.CONNECT_FAILED) {
                tvConnectFailed.setText(R.string.device_state_connect_failed);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.BELOW, imgConnectFailedBtn.getId());
                params.topMargin = 10;
                tvConnectFailed.setLayoutParams(params);
                tvConnectFailed.setTextSize(12);
            } else if (newState == ViewState.ON_STATE_0FFLINE) {
                tvConnectFailed.setText(R.string.device_state_offline);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.BELOW, imgConnectFailedBtn.getId());
                params.topMargin = 10;
                tvConnectFailed.setLayoutParams(params);
                tvConnectFailed.setTextSize(12);
            } else if (newState == ViewState.ON_STATE_DND) {
                tvConnectFailed.setText(R.string.device_state_dnd);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.BELOW, imgConnectFailedBtn.getId());
                params.topMargin = 10;
                tvConnectFailed.setLayoutParams(params);
                tvConnectFailed.setTextSize(12);
            } else if (newState == ViewState.PEAR_NOT_FOUND) {
                tvConnectFailed.setText(R.string.device_state_peer_not_found);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.BELOW, imgConnectFailedBtn.getId());
                params.topMargin = 10;
                tvConnectFailed.setLayoutParams(params);
                tvConnectFailed.setTextSize(12);
            } else if (newState == ViewState.CONNECT_MANUAL
                    || newState == ViewState.DEFAULT) {
                tvConnectFailed.setText(R.string.device_state_connect_by_manual);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.BELOW, imgConnectFailedBtn.getId());
                params.topMargin = 10;
                tvConnectFailed.setLayoutParams(params);
                tvConnectFailed.setTextSize(12);
            } else if (newState == ViewState.BUSY) {
                tvConnectFailed.setText(R.string.device_state_busy);
                RelativeLayout.LayoutParams busyParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                busyParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                busyParams.addRule(RelativeLayout.BELOW, imgConnectFailedBtn.getId());
                busyParams.topMargin = 10;
                tvConnectFailed.setLayoutParams(busyParams);
                tvConnectFailed.setTextSize(12);
            } else if (newState == ViewState.EXPIRED) {
                tvConnectFailed.setText(R.string.device_state_expired);
                RelativeLayout.LayoutParams expriedParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                expriedParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                expriedParams.addRule(RelativeLayout.BELOW, imgConnectFailedBtn.getId());
                expriedParams.topMargin = 10;
                tvConnectFailed.setLayoutParams(expriedParams);
                tvConnectFailed.setTextSize(12);
            } else if (newState == ViewState.ENTERPRISE_MODE) {
                tvConnectFailed.setText(R.string.device_state_enterprise_mode);
                RelativeLayout.LayoutParams enerpriseParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                enerpriseParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                enerpriseParams.addRule(RelativeLayout.BELOW, imgConnectFailedBtn.getId());
                enerpriseParams.topMargin = 10;
                tvConnectFailed.setLayoutParams(enerpriseParams);
                tvConnectFailed.setTextSize(12);
            }

            // The video surface shows only when connected, which is also the only state that shows
            // the action icon.
            isTrue = newState == ViewState.CONNECTED;
            videoView.setVisibility(isTrue ? View.VISIBLE : View.GONE);

        }

        /**
         * Matches the presence string exactly (case-sensitive) and writes the status text as a
         * side effect; any other presence, including null, gives DEFAULT and leaves tvState
         * unchanged.
         */
        public ViewState resolveState(MonitorDeviceListModel model) {

            if ("OFFLINE".equals(model.getUserDevice().getPresence())) {
                tvState.setText(R.string.device_state_offline);
                return ViewState.ON_STATE_0FFLINE;
            } else if ("DND".equals(model.getUserDevice().getPresence())) {
                tvState.setText(R.string.device_state_dnd);
                return ViewState.ON_STATE_DND;
            } else if ("BUSY".equals(model.getUserDevice().getPresence())) {
                tvState.setText(R.string.device_state_busy);
                return ViewState.BUSY;
            } else if ("EXPIRED".equals(model.getUserDevice().getPresence())) {
                tvState.setText(R.string.device_state_expired);
                return ViewState.EXPIRED;
            } else if ("ENPERTISE_MODE".equals(model.getUserDevice().getPresence())) {
                tvState.setText(R.string.device_state_enterprise_mode);
                return ViewState.ENTERPRISE_MODE;
            } else {
                return ViewState.DEFAULT;
            }
        }
    }

}
