/*
 * Lists recorded video files as rows. Each row shows the logged-in user's avatar and a "me" label,
 * a start time, a thumbnail, a duration, a capture label chosen by file type, and a processing
 * notice while the file's state is 0. Tapping the video area asks the bound service for a playback
 * address, requests it over HTTP on an IO thread, and on the main thread opens the player activity
 * with the response body as the video path. setService stores the service that requestPlayback
 * calls and loads the login user used for avatars. Rows keep their child views as keyed tags on
 * the row root instead of in a holder object.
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
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.Formatter;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.manager.UrlManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class VodFileAdapter2 extends BaseAdapter implements View.OnClickListener {

  private static final String TAG = "CMRVodAdapter";

  private List<VodFile> files;
  private final LayoutInflater inflater;
  private final ImageLoader imageLoader;
  private final Context context;
  /**
   * Built once from a resource pattern with Locale.US and used only as the fallback in
   * formatStartTime.
   */
  private final SimpleDateFormat dateFormat;
  private IServiceAIDL service;
  private UserProfile loginUser;

  public VodFileAdapter2(Context context, List<VodFile> files) {
    this.context = context;
    this.files = files;
    inflater = LayoutInflater.from(context);
    imageLoader = ImageLoader.getInstance();
    dateFormat = new SimpleDateFormat(context.getString(R.string.vod_file_dateonly_format), Locale.US);
  }

  /**
   * Stores the child view on the root under its own id as the tag key, so getView can fetch it
   * with getTag(id). Android accepts only application resource ids as tag keys, which R.id values
   * are.
   */
  private static View findAndTagView(View rootView, int viewId) {
    View view = rootView.findViewById(viewId);
    rootView.setTag(viewId, view);
    return view;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View item = convertView;
    if (item == null) {
      item = inflater.inflate(R.layout.item_circle_share, parent, false);
      findAndTagView(item, R.id.author_avatar);
      findAndTagView(item, R.id.author_name);
      findAndTagView(item, R.id.capture_device);
      findAndTagView(item, R.id.status);
      // The click listener is set once, at inflation. The file that a tap plays is read from the
      // layout's own tag, which getView resets on every bind.
      findAndTagView(item, R.id.vod_layout).setOnClickListener(this);
      findAndTagView(item, R.id.vod_preview);
      findAndTagView(item, R.id.vod_duration);
      findAndTagView(item, R.id.vod_processing);
      findAndTagView(item, R.id.not_open_to_circle);
      findAndTagView(item, R.id.favorite_displayname);
    }
    VodFile vodFile = files.get(position);
    ImageView avatar = (ImageView) item.getTag(R.id.author_avatar);
    TextView authorName = (TextView) item.getTag(R.id.author_name);
    authorName.setText(R.string.me);
    // The avatar is loaded only once setService has fetched the login user.
    if (loginUser != null) {
      imageLoader.loadWithPlaceholder(loginUser.getProfilePicture(), avatar, R.drawable.ic_contact_user_capture_no_border);
    }
    RelativeLayout vodLayout = (RelativeLayout) item.getTag(R.id.vod_layout);
    vodLayout.setVisibility(View.VISIBLE);
    vodLayout.setTag(vodFile);
    TextView captureDevice = (TextView) item.getTag(R.id.capture_device);
    TextView status = (TextView) item.getTag(R.id.status);
    // Only the first row is passed as the latest item to the timestamp formatter.
    status.setText(formatStartTime(vodFile.getStartTime(), position == 0));
    L.i("vod", "status: " + status.getText());
    ImageView vodPreview = (ImageView) item.getTag(R.id.vod_preview);
    TextView vodDuration = (TextView) item.getTag(R.id.vod_duration);
    // The thumbnail address is resolved once and stored back on the VodFile, so later binds of the
    // same object reuse it.
    if (vodFile.getHttpThumbnail() == null) {
      vodFile.setHttpThumbnail(resolveThumbnail(vodFile));
    }
    imageLoader.loadWithPlaceholder(vodFile.getHttpThumbnail(), vodPreview, R.color.transparent);
    vodDuration.setText(Formatter.formatDuration(vodFile.getDuration()));
    L.i("vod", "duration: " + vodDuration.getText());
    // Type 0 and type 3 each have their own label, and every other type value gets the default
    // capture label.
    if (vodFile.getType() == 0) {
      captureDevice.setText(R.string.app_share_vod);
    } else if (vodFile.getType() == 3) {
      captureDevice.setText(R.string.record_in_cloud);
    } else {
      captureDevice.setText(R.string.capture_by_nemo);
    }
    int state = vodFile.getState();
    TextView vodProcessing = (TextView) item.getTag(R.id.vod_processing);
    // State 0 makes the video area unclickable and shows the processing notice. Any other state
    // makes it clickable and hides the notice.
    if (state == 0) {
      vodLayout.setClickable(false);
      vodProcessing.setVisibility(View.VISIBLE);
    } else {
      vodLayout.setClickable(true);
      vodProcessing.setVisibility(View.GONE);
    }
    TextView notOpenToCircle = (TextView) item.getTag(R.id.not_open_to_circle);
    notOpenToCircle.setVisibility(View.GONE);
    TextView favoriteName = (TextView) item.getTag(R.id.favorite_displayname);
    favoriteName.setText(vodFile.getDisplayName());
    favoriteName.setVisibility(View.VISIBLE);
    return item;
  }

  /**
   * Uses the shared timestamp formatter first, and only when that returns null formats the time
   * with the date-only pattern.
   */
  private String formatStartTime(long startTime, boolean isLatest) {
    String time = Formatter.formatTimestamp(context, startTime, isLatest);
    if (time == null) {
      time = dateFormat.format(new Date(startTime));
    }
    L.i(TAG, "time:" + time);
    return time;
  }

  @Override
  public Object getItem(int position) {
    return getFile(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Replaces the list without a redraw, unlike updateFiles.
   */
  public void setFiles(List<VodFile> files) {
    this.files = files;
  }

  public VodFile getFile(int index) {
    return files.get(index);
  }

  @Override
  public int getCount() {
    // A null list counts as empty, while getFile and getItem index into the list directly.
    return files == null ? 0 : files.size();
  }

  private String resolveThumbnail(VodFile vodFile) {
    return UrlManager.getInstance().getEncodedThumbnailUrl(vodFile.getThumbnail(), vodFile.getFileId());
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    if (v.getId() == R.id.vod_layout) {
      // This is the VodFile that getView last stored as this layout's tag.
      VodFile vodFile = (VodFile) v.getTag();
      requestPlayback(vodFile);
    }
  }

  private void requestPlayback(final VodFile vodFile) {
    // Any exception from the service is only printed and leaves the address null, which shows the
    // no-network alert and stops the playback request.
    String playbackUrl = null;
    try {
      playbackUrl = service.getVodUri(vodFile.getFileId(), vodFile.getCryptoKey());
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (playbackUrl == null) {
      AlertUtil.alertNoNetwork();
      return;
    }
    // A plain GET request to the returned address, carrying a RestVersion header set to "EMPTY".
    okhttp3.Request request = new okhttp3.Request.Builder().get().url(playbackUrl).header("RestVersion", "EMPTY").build();
    // The request runs on the IO scheduler and its result is delivered on the main thread, so
    // startPlayer and startActivity run on the UI thread.
    CustomRestAccessor.getInstance().sendRequest(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
        new BusinessHttpObserver<okhttp3.Response>(playbackUrl) {
          @Override
          public void onNext(okhttp3.Response t, boolean keepEncrypt) {
            // onNext forwards to onResponse, which first passes the response to the base
            // observer's onNext and then reads the body.
            onResponse(t, keepEncrypt);
          }

          public void onResponse(okhttp3.Response response, boolean keepEncrypt) {
            super.onNext(response, keepEncrypt);
            try {
              String videoPath = response.body().string();
              // The body string is the plain video address that the player takes. An IOException
              // while reading the body is only printed, so no player opens.
              startPlayer(vodFile, videoPath);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        });
  }

  private void startPlayer(VodFile vodFile, String videoPath) {
    // The player activity receives the video address under "video_path" and the file itself as a
    // Parcelable under "key_vod_file".
    Intent intent = new Intent(context, RecordingPlayerActivity.class);
    intent.putExtra("video_path", videoPath);
    intent.putExtra("key_vod_file", (Parcelable) vodFile);
    context.startActivity(intent);
  }

  /**
   * The service is stored before the call that can fail. A RemoteException is logged and leaves
   * loginUser and the current rows unchanged, with no redraw.
   */
  public void setService(IServiceAIDL service) {
    this.service = service;
    try {
      loginUser = service.getLoginUser();
      notifyDataSetChanged();
    } catch (RemoteException e) {
      L.e("failed to get login user", e);
    }
  }

  /**
   * Replaces the list and redraws, so new rows appear at once.
   */
  public void updateFiles(List<VodFile> files) {
    this.files = files;
    notifyDataSetChanged();
  }
}
