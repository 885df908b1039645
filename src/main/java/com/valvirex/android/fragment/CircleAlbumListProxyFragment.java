/*
 * Chooses which album screen to embed by loading a summary of the user's albums: one entry per
 * device, plus optional homeless-VOD and cloud meeting room entries. onServiceConnected, reload
 * and certain service messages handled by ProxyMessageHandler each start an AlbumLoadTask,
 * cancelling any earlier one. When the task finishes, the loading view is hidden and the result is
 * kept for getAlbumResult. Depending on the entry count and whether the user belongs to an
 * enterprise, the fragment then shows a no-items layout, reuses or embeds a single-kind screen, or
 * reuses or embeds AlbumOfCircleListFragment. Every embedded screen goes under one tag.
 */
package com.valvirex.android.fragment;

import android.log.L;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.adapter.FamilyAlbumResult;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.FamilyAlbum;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.shared.Msg;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CircleAlbumListProxyFragment extends BaseFragment {

  private View loadingView;

  private FamilyAlbumResult albumResult;

  /**
   * Used both as the log tag and as the tag of the embedded fragment, so findFragmentByTag returns
   * whichever screen is currently shown.
   */
  private static final String fragmentTag = "CircleAlbumListProxyFragment.FRAGMENT_TAG";

  /**
   * Key under which the whole result is passed as a Parcelable to AlbumOfCircleListFragment.
   */
  public static final String dataExtra = "CircleAlbumListProxyFragment.DATA";

  /**
   * Holds the most recent task, so that onStop and startLoad can cancel it.
   */
  private AlbumLoadTask loadTask;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_circle_album_list_proxy, container, false);
    loadingView = view.findViewById(R.id.data_loading);
    // The loading view stays visible until the first result arrives, whether or not that result is
    // null.
    loadingView.setVisibility(View.VISIBLE);
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Stores the loading view's visibility constant under "progress".
      outState.putInt("progress", loadingView.getVisibility());
    }
  }

  public void onStop() {
    // Pending or running tasks are cancelled with interruption. A cancelled AsyncTask skips
    // onPostExecute, so no fragment transaction is attempted after the stop.
    if (loadTask != null) {
      if (loadTask.getStatus() == AsyncTask.Status.RUNNING
          || loadTask.getStatus() == AsyncTask.Status.PENDING) {
        loadTask.cancel(true);
      }
    }
    super.onStop();
  }

  @Override
  protected Messenger getMessenger() {
    return new Messenger(new ProxyMessageHandler(CircleAlbumListProxyFragment.this));
  }

  @Override
  protected void onServiceConnected(IServiceAIDL mAidlService) {
    super.onServiceConnected(mAidlService);
    startLoad();
  }

  public void reload() {
    L.i(fragmentTag, "reload data");
    // Does nothing until the service is connected, because the load task calls the service.
    if(getAIDLService() == null){
      return;
    }
      startLoad();
  }

  public FamilyAlbumResult getAlbumResult() {
    return albumResult;
  }

  private void startLoad() {
      // Cancelling the previous task keeps a stale result from replacing the views after a newer
      // load. Each run gets a fresh cached thread pool, so it does not queue behind other
      // AsyncTasks on the default serial executor.
      if (loadTask != null) {
        loadTask.cancel(true);
      }
      loadTask = new AlbumLoadTask();
      loadTask.executeOnExecutor(Executors.newCachedThreadPool());
      L.i(fragmentTag, "start load task");
  }

  private class AlbumLoadTask extends AsyncTask<Void, Void, FamilyAlbumResult> {

    @Override
    protected FamilyAlbumResult doInBackground(Void... params) {
      return loadAlbums(params);
    }

    @Override
    protected void onPostExecute(FamilyAlbumResult result) {
      showAlbums(result);
    }

    /**
     * Builds one entry per device holding its id, name, latest thumbnail (when non-empty) and
     * unread count. The latest homeless VOD becomes the primary entry with device id 0. A CMR
     * entry exists when there is a latest CMR VOD, which supplies its cover, or when the user has
     * a CMR, which gives an empty cover. Example: two devices, no homeless VOD, and a CMR with no
     * VODs yield two albums, a null primary, and a secondary with an empty cover. A
     * RemoteException makes the result null.
     */
    protected FamilyAlbumResult loadAlbums(Void... params) {

      L.i("execute loading circle");

      FamilyAlbumResult familyAlbumResult = null;
      try {
        IServiceAIDL aidlService = getAIDLService();
        List<FamilyAlbum> albums = new ArrayList<FamilyAlbum>();
        FamilyAlbum emptyfamalbum = null;
        List<UserDevice> devices = aidlService.getDevicesForDeviceList();
        if (devices != null && !devices.isEmpty()) {
          for (UserDevice userDevice : devices) {
            FamilyAlbum famalbum = new FamilyAlbum();
            famalbum.setDeviceId(userDevice.getId());
            famalbum.setDeviceDisplayName(userDevice.getDisplayName());
            String teumbnailStr = aidlService.getLatestThumbnailUrl(userDevice.getId());
            if(!TextUtils.isEmpty(teumbnailStr)){
              famalbum.setAlbumCover(teumbnailStr);
            }
            // The unread count arrives as a long and is cast to int.
            famalbum.setUnReadCount((int) getAIDLService().countUnreadShare(userDevice.getId()));
            albums.add(famalbum);
          }
        }
        VodFile vodFile = aidlService.queryLatestHomelessVod();
        if (vodFile != null) {
          emptyfamalbum = new FamilyAlbum();
          emptyfamalbum.setDeviceId(0L);
          emptyfamalbum.setAlbumCover(getVodCoverUrl(vodFile));
        }

        FamilyAlbum secondaryFamAlbum = null;
        int unreadCount = (int)getAIDLService().countUnreadCMRVods();
        CloudMeetingRoom cmr = aidlService.getCmr();
        VodFile vodCMRFile = aidlService.queryLatestCMRVod();
        if (vodCMRFile != null) {
          secondaryFamAlbum = new FamilyAlbum();
          secondaryFamAlbum.setUnReadCount(unreadCount);
          secondaryFamAlbum.setAlbumCover(getVodCoverUrl(vodCMRFile));
        } else if (cmr != null) {
          secondaryFamAlbum = new FamilyAlbum();
          secondaryFamAlbum.setUnReadCount(unreadCount);
          secondaryFamAlbum.setAlbumCover("");
        }

        familyAlbumResult = new FamilyAlbumResult(albums, emptyfamalbum, secondaryFamAlbum);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
      return familyAlbumResult;
    }

    protected void showAlbums(final FamilyAlbumResult result) {

      // The loading view is hidden and the result stored before the null check, so a failed load
      // clears albumResult and leaves an empty screen.
      loadingView.setVisibility(View.INVISIBLE);
      albumResult = result;
      if (result == null) {
        return;
      }

      int size = result.countItems();
      boolean isEnterprise = false;
      try {
        // If this remote call fails, the user is treated as not being in an enterprise.
        isEnterprise = getAIDLService().getLoginResponse().getUserInEnterprise();
      } catch (RemoteException e) {
        e.printStackTrace();
        L.i("get enterprise failed");
      }
      View view = getView();
      if (view != null) {
        View noNemoItemsLinearLayout = view.findViewById(R.id.no_nemo_items_linearlayout);
        // With no items and no enterprise membership, the embedded screen is removed and the
        // no-items layout is shown.
        if (size <= 0 && !isEnterprise) {
          FragmentManager fragmentManager = getFragmentManager();
          Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
          if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
          }
          noNemoItemsLinearLayout.setVisibility(View.VISIBLE);
        } else {
          FragmentTransaction transaction = null;
          final FragmentManager fragmentManager = getFragmentManager();
          if (fragmentManager == null) {
            L.w("fragment manager is null, ignore circle list changed.");
            return;
          }
          Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
          // With at most one item and no enterprise membership, the single kind is chosen in
          // order: device albums, then homeless VOD, then CMR. An existing fragment of the
          // matching kind is kept; for a device, it is switched to the first device.
          if (size <= 1 && !isEnterprise) {
            int vodState = 0;
            if (result.albums != null && !result.albums.isEmpty()) {
              // 只有nemo
              if (fragment instanceof CircleAlbumFragment) {
                // fragment存在
                ((CircleAlbumFragment) fragment).switchCircle(result.albums.get(0).getDeviceId(),
                    result.albums.get(0).getDeviceDisplayName());
                return;
              }
              vodState = 3;
            } else if (result.primaryAlbum != null) {
              // 只有云视频
              if (fragment instanceof HomelessVodListFragment) {
                return;
              }
              vodState = 1;
            } else if (result.secondaryAlbum != null) {
              // 只有cmr视频
              if (fragment instanceof CMRVodListFragment) {
                return;
              }
              vodState = 2;
            } else {
              L.w("check count error, i'm lost...");
              return;
            }
            // vodState 1 builds the homeless VOD list, 2 the CMR list, and 3 a CircleAlbumFragment
            // whose arguments hold the first device's id and name.
            switch (vodState) {
            case 1:
              fragment = new HomelessVodListFragment();
              break;
            case 2:
              fragment = new CMRVodListFragment();
              break;
            case 3:
              fragment = new CircleAlbumFragment();
              Bundle arg = new Bundle();
              arg.putLong(CircleAlbumFragment.nemoIdExtra, result.albums.get(0).getDeviceId());
              arg.putString(CircleAlbumFragment.circleNameExtra,
                  result.albums.get(0).getDeviceDisplayName());
              fragment.setArguments(arg);
              break;
            }
          } else {
            // Enterprise users and results with more than one item get the combined list; an
            // existing one is updated in place rather than replaced.
            if (fragment instanceof AlbumOfCircleListFragment) {
              // 多种包含
              ((AlbumOfCircleListFragment) fragment).updateData(result);
              return;
            }
            fragment = new AlbumOfCircleListFragment();
            Bundle arg = new Bundle();
            arg.putParcelable(dataExtra, result);
            fragment.setArguments(arg);
          }
          noNemoItemsLinearLayout.setVisibility(View.GONE);
          // commitAllowingStateLoss lets the replace go through even after the state has been
          // saved, at the cost of that transaction possibly not being restored.
          transaction = fragmentManager.beginTransaction();
          transaction.replace(R.id.fragment_container, fragment, fragmentTag)
          .commitAllowingStateLoss();
        }
      }
    }
  }

  /**
   * Passes each message to handleMessage together with the fragment instance it was built with.
   */
  static class ProxyMessageHandler extends SafeHandler<CircleAlbumListProxyFragment> {

    public ProxyMessageHandler(CircleAlbumListProxyFragment cls) {
      super(cls);
    }

    public void handleMessage(final CircleAlbumListProxyFragment t, final Message msg) {
      reloadOnMessage(t, msg);
    }


    public void reloadOnMessage(CircleAlbumListProxyFragment t, Message msg) {
      // service events after which the circle list is loaded again
      switch (msg.what) {
      case Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT:
      case Msg.Business.BS_DEVICE_SEEN_RESPONSE:
      case Msg.Business.BS_EXIT_CIRCLE_RESPONSE:
      case Msg.Business.BS_NEMO_CIRCLE_LOADED:
      case Msg.Business.BS_CMR_VOD_RESPONSE:
        t.startLoad();
        break;
      }

    }
  };

  /**
   * Builds the encoded cover URL from the VOD's thumbnail and file id; the homeless and CMR
   * entries both use it.
   */
  private String getVodCoverUrl(VodFile vodFile) {
    return UrlManager
        .getInstance()
        .getEncodedThumbnailUrl(vodFile.getThumbnail(),
            vodFile.getFileId());
  }
}
