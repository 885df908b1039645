/*
 * Feeds a list of share entries into rows that show the author, a timestamp and either a video
 * preview or a grid of up to four thumbnails, and opens a viewer when one of those is tapped. The
 * owner must call setShareModels, setUserProfile and setVodService first, because getView reads
 * the profile and the click paths call the service. getView builds each row once and caches its
 * child views as keyed tags, then resets and fills them for the current model on every bind. A
 * video tap goes through a service lookup and requestVodPlayback to an HTTP request whose result
 * starts the player; a thumbnail tap goes through openImageViewer to the image viewer.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.log.L;
import android.os.Parcelable;
import android.utils.CommonUtils2;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.activity.business.ImageViewerActivity;
import com.valvirex.android.activity.business.recording.RecordingPlayerActivity;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.ShareModel.SotrageType;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.Formatter;
import com.valvirex.json.JsonUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.j256.ormlite.dao.ForeignCollection;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Acts as its own click listener for the video area and the four thumbnail slots; only the status
 * text goes to the listener passed in.
 */
public class CircleShareListAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = "CircleShareListAdapter";
    /**
     * Backing list, held without copying; null gives a count of zero, and openImageViewer scans it
     * directly to build the viewer's list.
     */
    private List<ShareModel> shareModels;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private View.OnClickListener clickListener;
    private Context context;
    private Resources resources;
    private SimpleDateFormat dateFormat;
    private ImageLoader albumImageLoader;
    /**
     * Its id is compared with each model's operator id to label the user's own shares, so it must
     * be set before the first getView.
     */
    private UserProfile userProfile;
    /**
     * Used by both the row-tap and the video-area paths to fetch the video file and its playback
     * URI.
     */
    private IServiceAIDL vodService;

    public CircleShareListAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        resources = context.getResources();
        // Date-only fallback pattern for formatTime; Locale.US keeps the output independent of the
        // device locale.
        dateFormat = new SimpleDateFormat(context.getString(R.string.vod_file_dateonly_format), Locale.US);
        this.albumImageLoader = ImageLoader.getInstance();
    }

    /**
     * Stores the child under its own resource id as a keyed tag on the row, so later binds read it
     * with getTag(resId) instead of searching the hierarchy again; keyed tags require resource
     * ids, which R.id values are.
     */
    private static View bindViewTag(View view, int resId) {
        View viewById = view.findViewById(resId);
        view.setTag(resId, viewById);
        return viewById;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a freshly inflated row needs the lookups and listeners; a recycled convertView
        // already carries both.
        if(view == null) {
            view = inflater.inflate(R.layout.item_circle_share, parent, false);
            bindViewTag(view, R.id.author_avatar);
            bindViewTag(view, R.id.author_name);
            bindViewTag(view, R.id.capture_device);
            // The status text goes to the external listener, which can read the bound ShareModel
            // from the tag set further down.
            bindViewTag(view, R.id.status).setOnClickListener(clickListener);

            bindViewTag(view, R.id.vod_layout).setOnClickListener(this);
            bindViewTag(view, R.id.vod_preview);
            bindViewTag(view, R.id.vod_duration);
            bindViewTag(view, R.id.vod_processing);

            bindViewTag(view, R.id.album_layout);
            bindViewTag(view, R.id.album1).setOnClickListener(this);
            bindViewTag(view, R.id.album2).setOnClickListener(this);
            bindViewTag(view, R.id.album3).setOnClickListener(this);
            bindViewTag(view, R.id.album4).setOnClickListener(this);
            bindViewTag(view, R.id.not_open_to_circle);
            bindViewTag(view, R.id.favorite_displayname);
        }

        ShareModel item = getShareModel(position);
        ImageView imageView = (ImageView) view.getTag(R.id.author_avatar);
        TextView textView = (TextView)view.getTag(R.id.author_name);
        // The user's own shares read as the "me" string; another author with no name shows the
        // exit-circle string instead.
        if(item.getOperatorId() == userProfile.getId()) {
            textView.setText(R.string.me);
        } else {
            String operatorName = item.getOperatorName();
            if(operatorName != null && !operatorName.isEmpty()) {
                textView.setText(operatorName);
            } else {
                textView.setText(R.string.exit_circle_user);
            }
        }

        // Type 0 shows the operator's picture with a contact placeholder; any other type shows a
        // fixed drawable.
        if(item.getType() == 0) {
            imageLoader.loadWithPlaceholder(item.getOperatorPicture(), imageView, R.drawable.ic_contact_user_capture_no_border);
        } else {
            imageLoader.loadResource(context, imageView, R.drawable.ic_nemo_circle_nemo);
        }

        RelativeLayout vodLayout = (RelativeLayout) view.getTag(R.id.vod_layout);
        GridLayout albumLayout = (GridLayout) view.getTag(R.id.album_layout);
        TextView textCaptureDevice = (TextView) view.getTag(R.id.capture_device);
        TextView textStatus = (TextView)view.getTag(R.id.status);

        // Rows are recycled, so whatever a previous bind showed or enabled is reset here, and the
        // switch below reveals only what this model uses.
        vodLayout.setVisibility(View.GONE);
        albumLayout.setVisibility(View.GONE);
        textCaptureDevice.setVisibility(View.VISIBLE);

        // set time and clickable
        textStatus.setText(formatTime(item.getTimestamp(), position == 0));
        textStatus.setCompoundDrawables(null, null, null, null);
        textStatus.setClickable(false);
        // The status view carries the current model as its tag and stays unclickable unless the
        // upload-failed case enables it.
        textStatus.setTag(item);

        TextView notOpenToCircle = (TextView) view.getTag(R.id.not_open_to_circle);
        notOpenToCircle.setVisibility(View.INVISIBLE);
        TextView favoriteDisplayName = (TextView) view.getTag(R.id.favorite_displayname);
        favoriteDisplayName.setVisibility(View.INVISIBLE);
        // A storage type with no case here leaves both the video and the thumbnail areas hidden.
        switch (item.getSotrageType()) {
            case ALBUM:
                albumLayout.setVisibility(View.VISIBLE);
                // The thumbnail click handler reads this model back from the images' parent view.
                albumLayout.setTag(item);

                ForeignCollection<AlbumItem> albums =  item.getItems();
                Iterator<?> albumIt = albums.iterator();
                ImageView albumImage1 = (ImageView) view.getTag(R.id.album1);
                ImageView albumImage2 = (ImageView) view.getTag(R.id.album2);
                ImageView albumImage3 = (ImageView) view.getTag(R.id.album3);
                ImageView albumImage4 = (ImageView) view.getTag(R.id.album4);

                // One item keeps the full grid size, two split the width, three or more split both
                // sides; e.g. a 300 by 300 grid with a 10 px gap gives 145 by 300 for two items
                // and 145 by 145 for four.
                ViewGroup.LayoutParams params = albumLayout.getLayoutParams();
                Point size = new Point(params.width, params.height);
                int albumSize = albums.size();
                if (albumSize == 2) {
                    int space = resources.getDimensionPixelSize(R.dimen.circle_share_album_space);
                    size.set((size.x-space)/2, size.y);
                } else if (albumSize > 2) {
                    int space = resources.getDimensionPixelSize(R.dimen.circle_share_album_space);
                    size.set((size.x-space)/2, (size.y-space)/2);
                }
                // The four calls share one iterator, so they fill the slots in item order and hide
                // the rest; three items show slots 1 to 3 and hide slot 4.
                loadAlbumThumbnail(albumIt, albumImage1, android.R.color.transparent,size);
                loadAlbumThumbnail(albumIt, albumImage2, android.R.color.transparent,size);
                loadAlbumThumbnail(albumIt, albumImage3, android.R.color.transparent,size);
                loadAlbumThumbnail(albumIt, albumImage4, android.R.color.transparent,size);

                // The count text uses the full item count, even when more than four items exist
                // and only four are shown.
                textCaptureDevice.setText(resources.getString(R.string.shared_x_pic, albums.size()));
                break;
            case VODFILE:
                vodLayout.setVisibility(View.VISIBLE);
                vodLayout.setTag(item);

                ImageView thumbImage = (ImageView) view.getTag(R.id.vod_preview);
                TextView textDuration = (TextView) view.getTag(R.id.vod_duration);
                // Duration is cast to int before formatting, so any fractional part is dropped.
                imageLoader.loadWithPlaceholder(item.getVodThumbnail(), thumbImage, R.color.transparent);
                textDuration.setText(CommonUtils2.formatDuration((int) item.getDuration()));
                textCaptureDevice.setText(R.string.capture_by_nemo);

                if (!item.isOpenToCircle()) {
                    notOpenToCircle.setVisibility(View.VISIBLE);
                } else {
                    notOpenToCircle.setVisibility(View.INVISIBLE);
                }

                favoriteDisplayName.setText(item.getDisplayName());
                favoriteDisplayName.setVisibility(View.VISIBLE);

                int state = item.getState();
                TextView vodProcessing = (TextView) view.getTag(R.id.vod_processing);
                // State 0 makes the preview untappable and shows the processing label; any other
                // state enables the tap and hides the label.
                if (state == 0) {
                    vodLayout.setClickable(false);
                    vodProcessing.setVisibility(View.VISIBLE);
                } else {
                    vodLayout.setClickable(true);
                    vodProcessing.setVisibility(View.GONE);
                }
                break;
            case UPLOADFILE:
                albumLayout.setVisibility(View.VISIBLE);
                albumLayout.setTag(item);

                ArrayList<String> uploadFiles = item.getUploadFiles();
                // A null upload list skips the thumbnail loads and hides the thumbnails and the count text.
                if (uploadFiles != null) {
                    int fileSize = uploadFiles.size();
                    // Same sizing rule as the album case, reusing the variables declared there.
                    params = albumLayout.getLayoutParams();
                    size = new Point(params.width, params.height);
                    if (fileSize == 2) {
                        int space = resources.getDimensionPixelSize(R.dimen.circle_share_album_space);
                        size.set((size.x-space)/2, size.y);
                    } else if (fileSize > 2) {
                        int space = resources.getDimensionPixelSize(R.dimen.circle_share_album_space);
                        size.set((size.x-space)/2, (size.y-space)/2);
                    }

                    Iterator<String> files = uploadFiles.iterator();
                    ImageView imageView1 = (ImageView) view.getTag(R.id.album1);
                    ImageView imageView2 = (ImageView) view.getTag(R.id.album2);
                    ImageView imageView3 = (ImageView) view.getTag(R.id.album3);
                    ImageView imageView4 = (ImageView) view.getTag(R.id.album4);
                    loadAlbumThumbnailWithAlbumLoader(files, imageView1, android.R.color.transparent, size);
                    loadAlbumThumbnailWithAlbumLoader(files, imageView2, android.R.color.transparent, size);
                    loadAlbumThumbnailWithAlbumLoader(files, imageView3, android.R.color.transparent, size);
                    loadAlbumThumbnailWithAlbumLoader(files, imageView4, android.R.color.transparent, size);

                    textCaptureDevice.setText(resources.getString(R.string.shared_x_pic, uploadFiles.size()));
                } else {
                    ((View) view.getTag(R.id.album1)).setVisibility(View.GONE);
                    ((View) view.getTag(R.id.album2)).setVisibility(View.GONE);
                    ((View) view.getTag(R.id.album3)).setVisibility(View.GONE);
                    ((View) view.getTag(R.id.album4)).setVisibility(View.GONE);
                    textCaptureDevice.setVisibility(View.INVISIBLE);
                }

                // Upload state 0 replaces the time with the uploading text; state 1 shows the
                // failure text with an icon and makes the status tappable for the external
                // listener; other states keep the formatted time.
                switch (item.getState()) {
                    case 0:
                        textStatus.setText(R.string.uploading);
                        break;
                    case 1:
                        textStatus.setText(R.string.upload_failed);
                        textStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_no_network, 0, 0, 0);
                        textStatus.setClickable(true);
                        break;
                }
                break;
        }

        return view;
    }

    /**
     * Uses Formatter's text when it gives one and falls back to the date-only pattern when it
     * returns null, logging the result either way.
     */
    private String formatTime(long timeStamp, boolean containTime) {
        String text = Formatter.formatTimestamp(context, timeStamp, containTime);
        if (text == null) {
            text = dateFormat.format(new Date(timeStamp));
        }

        L.i(TAG, "time:" + text);
        return text;
    }

    /**
     * Takes at most one element from the shared iterator; AlbumItem gives its thumbnail URL, a
     * String is used as the URL, and anything else, including null, hides the slot. A loaded slot
     * is resized to the computed cell size and shown, and an exhausted iterator hides it.
     */
    private void loadAlbumThumbnail(Iterator<?> lt, ImageView albumImage, int defaultResId, Point size) {
        String url = null;
        if (lt.hasNext()) {
            Object item = lt.next();
            if (item instanceof AlbumItem) {
                url = ((AlbumItem) item).getThumbnail();
            } else if (item instanceof String) {
                url = (String)item;
            } else {
                albumImage.setVisibility(View.GONE);
                return;
            }

            imageLoader.loadWithPlaceholder(url, albumImage, defaultResId);
            ViewGroup.LayoutParams params = albumImage.getLayoutParams();
            params.width = size.x;
            params.height = size.y;
            albumImage.setLayoutParams(params);
            albumImage.setVisibility(View.VISIBLE);
        } else {
            albumImage.setVisibility(View.GONE);
        }
    }

    /**
     * Same slot logic as loadAlbumThumbnail, but it loads through albumImageLoader with a
     * transparent placeholder.
     */
    private void loadAlbumThumbnailWithAlbumLoader(Iterator<?> lt, ImageView albumImage, int defaultResId, Point size) {
        String url = null;
        if (lt.hasNext()) {
            Object item = lt.next();
            if (item instanceof AlbumItem) {
                url = ((AlbumItem) item).getThumbnail();
            } else if (item instanceof String) {
                url = (String)item;
            } else {
                albumImage.setVisibility(View.GONE);
                return;
            }

            albumImageLoader.loadWithPlaceholder(url, albumImage, R.color.transparent);
            ViewGroup.LayoutParams params = albumImage.getLayoutParams();
            params.width = size.x;
            params.height = size.y;
            albumImage.setLayoutParams(params);
            albumImage.setVisibility(View.VISIBLE);
        } else {
            albumImage.setVisibility(View.GONE);
        }
    }

    /**
     * Throws when the list is null or the position is out of range.
     */
    public ShareModel getShareModel(int position) {
        return shareModels.get(position);
    }
    @Override
    public Object getItem(int position) {
        return getShareModel(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public int getCount() {
        return shareModels == null ? 0 : shareModels.size();
    }

    public List<ShareModel> getShareModels() {
        return shareModels;
    }

    /**
     * Assigns without notifying; the caller must call notifyDataSetChanged to redraw.
     */
    public void setShareModels(List<ShareModel> models) {
        shareModels = models;
    }

    public void setUserProfile(UserProfile profile) {
        userProfile = profile;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.vod_layout) {
            // getView tags the video area with its ShareModel, so the tag always matches the row
            // that was tapped.
            ShareModel item = (ShareModel) v.getTag();
            // Any service failure is printed and swallowed, so the tap simply does nothing.
            try {
                VodFile vodFile = vodService.getVodFileByFileId(item.getFileId());
                requestVodPlayback(vodFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.album1) {
            onAlbumClick(v, 0);
        } else if (id == R.id.album2) {
            onAlbumClick(v, 1);
        } else if (id == R.id.album3) {
            onAlbumClick(v, 2);
        } else if (id == R.id.album4) {
            onAlbumClick(v, 3);
        }
    }

    /**
     * Positions are offset by one, so list position 1 maps to model 0; video entries start
     * playback, and album or upload entries open the viewer at their first image.
     */
    public void onItemClick(View view, int position) {
        ShareModel shareModel = getShareModel(position-1);
        if (shareModel.getSotrageType() == ShareModel.SotrageType.VODFILE) {
            try {
                VodFile vodFile = vodService.getVodFileByFileId(shareModel.getFileId());
                requestVodPlayback(vodFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (shareModel.getSotrageType() == ShareModel.SotrageType.ALBUM
                || shareModel.getSotrageType() == ShareModel.SotrageType.UPLOADFILE) {
            openImageViewer(shareModel, 0);
        }
    }

    /**
     * The parent's tag must be the ShareModel set on the thumbnail grid; a null tag makes
     * openImageViewer return quietly.
     */
    private void onAlbumClick(View view, int index) {
        View vg = (View) view.getParent();
        ShareModel item = (ShareModel) vg.getTag();
        openImageViewer(item, index);
    }

    /**
     * Album shares open a viewer over every album in the list, and the tapped index becomes a
     * global image index; upload shares open a viewer over just that one model.
     */
    private void openImageViewer(ShareModel item, int index) {
        if (item == null) {
            return;
        }

        SotrageType sotrageType = item.getSotrageType();
        if (sotrageType == SotrageType.ALBUM) {
            ArrayList<ShareModel> results = new ArrayList<>();
            int currentIndex = 0;
            // Only albums before the tapped one add to the offset; e.g. albums of 3, 2 and 4
            // images with the second image of the third tapped give 1 + 3 + 2 = 6. If no id
            // matches, the index stays as passed.
            for (ShareModel model : shareModels) {
                if (model.getSotrageType() != SotrageType.ALBUM) {
                    continue;
                }

                if (model.getId().equals(item.getId())) {
                    index = index + currentIndex;
                } else {
                    currentIndex += model.getItems().size();
                }
                results.add(model);
            }

            // The viewer gets type 1 for an album list and type 0 for a single upload.
            startImageViewerActivity(index, results, 1);
        } else if (sotrageType == SotrageType.UPLOADFILE) {
            ArrayList<ShareModel> results = new ArrayList<>();
            results.add(item);
            startImageViewerActivity(index, results, 0);
        }
    }

    /**
     * Passes the models, the start index and the type under the viewer's extra keys.
     */
    private void startImageViewerActivity(int index, ArrayList<ShareModel> results, int type) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putParcelableArrayListExtra("ImageViewerActivity.DATA", results);
        intent.putExtra("ImageViewerActivity.INDEX", index);
        intent.putExtra("ImageViewerActivity.TYPE", type);
        context.startActivity(intent);
    }

    /**
     * Resolves the playback URI, fetches it off the main thread and starts the player on the main
     * thread with the response text.
     */
    private void requestVodPlayback(final VodFile vodFile) {
        String url = null;
        // Any exception here, including one from a null vodFile, leaves url null and ends in the
        // no-network alert.
        try {
            url = vodService.getVodUri(vodFile.getFileId(), vodFile.getCryptoKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url == null) {
            AlertUtil.alertNoNetwork();
            return;
        }

        // A plain GET with a fixed RestVersion header; CustomRestAccessor sends it on the IO
        // scheduler and the result is delivered on the main thread.
        okhttp3.Request request = new okhttp3.Request.Builder().get().url(url)
                .header("RestVersion", "EMPTY")
                .build();

        CustomRestAccessor.getInstance().sendRequest(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver(url) {
            @Override
            public void onNext(Object o, boolean direct) {
                // The accessor emits okhttp3 responses, so the untyped item is cast back before it
                // is handled.
                okhttp3.Response response = (okhttp3.Response) o;
                handleResponse(response, direct);
            }

            public void handleResponse(okhttp3.Response response, boolean direct) {
                super.onNext(response, direct);
                try {
                    // The body can be read only once, so this single string is what reaches the
                    // player.
                    String urlPath = response.body().string();
                    // When the observer reports a direct response, the body is passed through
                    // JsonUtils.toJson before use.
                    if(direct) {
                        urlPath = JsonUtils.toJson(urlPath);
                    }

                    startRecordingPlayer(vodFile, urlPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * VodFile is cast to Parcelable so the player receives it as an extra; a VodFile that is not
     * Parcelable would throw here.
     */
    private void startRecordingPlayer(VodFile vodFile, String path) {
        Intent intent = new Intent(context, RecordingPlayerActivity.class);
        intent.putExtra("video_path", path);
        intent.putExtra("key_vod_file", (Parcelable) vodFile);
        context.startActivity(intent);
    }

    public void setVodService(IServiceAIDL service) {
        vodService = service;
    }

}
