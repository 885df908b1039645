/*
 * Shows the current user's shared recordings and starts playback when one is tapped. Each row
 * caches its child views as keyed tags via findAndTagView. The clickable vod layout carries its
 * VodFile as its plain tag so that onClick can read it. setLoginManager supplies the service used
 * to get the play address and loads the current user, whose avatar is drawn on every row. Playback
 * asks the service for a URI, fetches it on an IO thread, and starts the player on the main thread
 * with the returned path.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Parcelable;
import android.os.RemoteException;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.activity.business.recording.RecordingPlayerActivity;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.Formatter;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.UrlManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class VodListAdapter extends BaseAdapter implements View.OnClickListener {

    private final LayoutInflater inflater;

    private final Context context;

    /**
     * Replaced rather than copied by setVodFiles and updateVodFiles, and only updateVodFiles
     * refreshes the view. getCount treats null as empty.
     */
    private List<VodFile> vodFiles;

    private final ImageLoader imageLoader;

    private UserProfile currentUser;

    /**
     * Date-only pattern from a string resource, used by formatTime when Formatter returns null.
     */
    private final SimpleDateFormat dateFormat;

    private IServiceAIDL loginManager;

    public VodListAdapter(Context context, List<VodFile> vodFiles) {
        this.context = context;
        this.vodFiles = vodFiles;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.dateFormat = new SimpleDateFormat(context.getString(R.string.vod_file_dateonly_format), Locale.US);
    }

    /**
     * Stores the child under its own id as a keyed tag on the parent, so later binds read it with
     * getTag(id) instead of searching the tree again.
     */
    private static View findAndTagView(View parent, int id) {
        View view = parent.findViewById(id);
        parent.setTag(id, view);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_circle_share, parent, false);
            findAndTagView(convertView, R.id.author_avatar);
            findAndTagView(convertView, R.id.author_name);
            findAndTagView(convertView, R.id.capture_device);
            findAndTagView(convertView, R.id.status);
            // The adapter listens for clicks on each row's vod layout; the row's VodFile is
            // attached to that layout during binding.
            findAndTagView(convertView, R.id.vod_layout).setOnClickListener(this);
            findAndTagView(convertView, R.id.vod_preview);
            findAndTagView(convertView, R.id.vod_duration);
            findAndTagView(convertView, R.id.vod_processing);
            findAndTagView(convertView, R.id.not_open_to_circle);
        }
        VodFile vodFile = vodFiles.get(position);

        ImageView authorAvatar = (ImageView) convertView.getTag(R.id.author_avatar);
        TextView authorName = (TextView) convertView.getTag(R.id.author_name);

        // Every row shows the me string as author; the avatar is loaded only once setLoginManager
        // has set currentUser.
        authorName.setText(R.string.me);
        if (currentUser != null) {
            imageLoader.loadWithPlaceholder(currentUser.getProfilePicture(), authorAvatar, R.drawable.ic_contact_user_capture_no_border);
        }
        RelativeLayout vodLayout = (RelativeLayout) convertView.getTag(R.id.vod_layout);
        vodLayout.setVisibility(View.VISIBLE);
        // The plain tag holds this row's VodFile, separate from the keyed tags on the row, and is
        // what onClick reads.
        vodLayout.setTag(vodFile);
        TextView captureDevice = (TextView) convertView.getTag(R.id.capture_device);

        TextView status = (TextView) convertView.getTag(R.id.status);
        // Only the first row is formatted as today.
        status.setText(formatTime(vodFile.getStartTime(), position == 0));

        ImageView previewImage = (ImageView) convertView.getTag(R.id.vod_preview);
        TextView duration = (TextView) convertView.getTag(R.id.vod_duration);

        // The thumbnail URL is built once and stored on the VodFile, so later binds of the same
        // file reuse it.
        if(vodFile.getHttpThumbnail() == null){
            vodFile.setHttpThumbnail(getThumbnailUrl(vodFile));
        }

        imageLoader.loadWithPlaceholder(vodFile.getHttpThumbnail(), previewImage, R.color.transparent);
        duration.setText(Formatter.formatDuration(vodFile.getDuration()));
        if (vodFile.getType() == 0) {
            captureDevice.setText(R.string.app_share_vod);
        } else {
            captureDevice.setText(R.string.capture_by_nemo);
        }

        int vodState = vodFile.getState();
        TextView processText = (TextView) convertView.getTag(R.id.vod_processing);
        // State 0 makes the layout unclickable and shows the processing text. Any other state
        // hides the text and makes the layout clickable again, which matters when a recycled row
        // was last bound to a processing file.
        if(vodState == 0){
            vodLayout.setClickable(false);
            processText.setVisibility(View.VISIBLE);
        }else{
            processText.setVisibility(View.GONE);
            vodLayout.setClickable(true);
        }

        TextView notOpenToCircleTv = (TextView) convertView.getTag(R.id.not_open_to_circle);
        notOpenToCircleTv.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Uses Formatter's text when it returns one; when it returns null, startTime is formatted with
     * the date-only pattern.
     */
    private String formatTime(long startTime, boolean isToday) {
        String timeString = Formatter.formatTimestamp(context, startTime, isToday);
        if (timeString == null) {
            return dateFormat.format(new Date(startTime));
        }

        return timeString;
    }

    public void setVodFiles(List<VodFile> vodFiles) {
        this.vodFiles = vodFiles;
    }

    public VodFile getVodFile(int position) {
        return vodFiles.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getVodFile(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return vodFiles == null ? 0 : vodFiles.size();
    }

    private String getThumbnailUrl(VodFile vod){
        return UrlManager.getInstance().getEncodedThumbnailUrl(vod.getThumbnail(), vod.getFileId());
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The tag is read as a VodFile only for the vod layout id.
        if (view.getId() == R.id.vod_layout) {
                final VodFile file = (VodFile) view.getTag();
                requestPlayUrl(file);
        }
    }

    /**
     * Any exception from getVodUri is caught and leaves url null, so it takes the same path as a
     * null result: the no-network alert, and no request.
     */
    private void requestPlayUrl(final VodFile file){
        String url = null;
        try {
            url = loginManager.getVodUri(file.getFileId(), file.getCryptoKey());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (url == null){
            AlertUtil.alertNoNetwork();
            return;
        }

        // On success, the response data (the plain video address) is passed to the player as its
        // path. Unsuccessful responses start nothing.
        CustomRestAccessor.getInstance().getByUrl(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultHttpObserver<Object>(url) {
            @Override
            public void onNext(Object data, boolean success) {
                if (success){
                    String path = (String) data;
                    startPlayer(file, path);
                }
            }
        });
    }

    /**
     * The player gets the fetched path under video_path and the VodFile under key_vod_file; the
     * cast requires VodFile to be Parcelable.
     */
    private void startPlayer(VodFile file, String path) {
        Intent intent = new Intent(this.context, RecordingPlayerActivity.class);
        intent.putExtra("video_path", path);
        intent.putExtra("key_vod_file", (Parcelable) file);
        this.context.startActivity(intent);
    }

    /**
     * Rows are refreshed only when getLoginUser succeeds. On RemoteException the service is still
     * stored, but currentUser keeps its previous value.
     */
    public void setLoginManager(IServiceAIDL loginManager) {
        this.loginManager = loginManager;
        try {
            currentUser = loginManager.getLoginUser();
            notifyDataSetChanged();
        } catch (RemoteException e) {
            L.e("failed to get login user", e);
        }
    }

    /**
     * Replaces the list the same way as setVodFiles, then refreshes the view.
     */
    public void updateVodFiles(List<VodFile> vodFiles){
        this.vodFiles = vodFiles;
        notifyDataSetChanged();
    }
}
