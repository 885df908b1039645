/*
 * Shows a list of shared albums, one per device, with an enterprise share entry and a self entry
 * above the list and a footer for homeless recordings. onCreate reads the initial
 * FamilyAlbumResult from the arguments, and onCreateView wires the click handlers and draws the
 * self view and the footer. Business messages from the service arrive at FragmentHandler, and each
 * handled one calls refreshData(true). That call replaces any running BuildDataTask with a new
 * one, which queries the service off the UI thread and hands its result to onDataLoaded. The
 * homeless and self fields are shared: the background task changes them in place and the UI thread
 * reads them when redrawing.
 */
package com.valvirex.android.fragment;

import android.content.Intent;
import android.log.L;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.CMRVodActivity;
import com.valvirex.android.activity.business.CircleAlbumActivity;
import com.valvirex.android.activity.business.HomelessVodActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.adapter.FamilyAlbumAdapter;
import com.valvirex.android.adapter.FamilyAlbumResult;
import com.valvirex.android.rest.model.FamilyAlbum;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CompareUtil;
import com.valvirex.android.view.BadgeView;
import com.valvirex.shared.Msg;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class AlbumOfCircleListFragment extends BaseFragment implements FragmentPageListener{

    private ListView listView;
    private FamilyAlbumAdapter adapter;

    private View selfView;

    private View homelessView;

    /**
     * Starts as the secondary album from the arguments. When it is null the self view is hidden,
     * and buildData never creates one, so the view stays hidden until updateData supplies an
     * album.
     */
    private FamilyAlbum self;

    /**
     * Starts as the primary album from the arguments. Unlike self, buildData creates it when a
     * homeless recording exists, so the footer can appear later.
     */
    private FamilyAlbum homeless;

    /**
     * Last task started by refreshData, kept so that the next refresh can cancel it while it is
     * still running.
     */
    private BuildDataTask dataTask;

    /**
     * Wraps the badge TextView of the self view. refreshSelfView creates it on first use, and a
     * click on the self view hides it.
     */
    BadgeView badgeView;

    /**
     * Kept so that onServiceConnected and onStart can toggle the company_file entry after the view
     * has been built.
     */
    private View rootView;

    private static final String TAG = "AlbumOfCircleListFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that carry a FamilyAlbumResult under this key; without one, result is
        // null and the next line throws.
        FamilyAlbumResult result = getArguments().getParcelable("CircleAlbumListProxyFragment.DATA");
        adapter = new FamilyAlbumAdapter(getActivity(), result.albums);
        homeless = result.primaryAlbum;
        self = result.secondaryAlbum;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i("MainActivity AlbumOfCircleListFragment onCreateView.");
        rootView = inflater.inflate(R.layout.fragment_album_circle_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.recording_list_view);
        View sharedView = rootView.findViewById(R.id.company_file);
        sharedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null share-center URL shows a toast instead of opening the web page.
                String url = UrlManager.getInstance().getAppShareCenterUrl();
                if(url != null) {

                    L.i("h5", "url is " + url);
                    Intent intent = new Intent(getActivity(),
                            WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", url);
                    intent.putExtra("enable_hardware_accelerated", true);
                    startActivity(intent);
                } else {
                    AlertUtil.toastText("unexpected error");
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((position >= 0)) {
                    // No header views are added to this ListView, so the footer's position equals
                    // the adapter count. With 3 albums, positions 0 to 2 are albums and position 3
                    // is the homeless footer.
                    if( position == adapter.getCount()) {
                        Intent intent = new Intent(getActivity(), HomelessVodActivity.class);
                        startActivity(intent);
                    } else {
                        FamilyAlbum album = adapter.getAlbum(position);
                        if(album != null) {
                            // The unread badge is cleared locally only if the service call
                            // succeeds. The album screen opens either way.
                            try {
                                getAIDLService().updateShare2HasRead(album.getDeviceId());
                                adapter.clearUnreadCount(album.getDeviceId());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(getActivity(), CircleAlbumActivity.class);
                            // The album goes to CircleAlbumActivity as a Parcelable under the same
                            // key this fragment reads its own arguments from.
                            intent.putExtra("CircleAlbumListProxyFragment.DATA", (Parcelable) album);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        selfView = rootView.findViewById(R.id.self_file);
        selfView.setOnClickListener(AlbumOfCircleClickListener.create(this));
        // The footer is inflated against the ListView so it gets list layout params, and it is
        // added before setAdapter, which older Android releases require.
        homelessView = inflater.inflate(R.layout.homeless_circle_item, listView, false);
        listView.addFooterView(homelessView);
        // Both views are first drawn from the argument data; later redraws come from onDataLoaded.
        refreshSelfView();
        refreshHomelessView();
        listView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Marks the CMR recordings read on the service, hides the badge even if that call failed, then
     * opens CMRVodActivity.
     */
    void onSelfViewClick(View v) {
            try {
                getAIDLService().updateCMRVod2HasRead();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (badgeView != null) {
                badgeView.hide();
            }
            startActivity(new Intent(getActivity(), CMRVodActivity.class));
    }

    /**
     * Has no effect before onCreate has built the adapter. Only the list is refreshed at once; the
     * self view and the footer pick up the new albums on the next onDataLoaded.
     */
    public void updateData(FamilyAlbumResult result){
        if(adapter != null) {
            adapter.setAlbums(result.albums);
            homeless = result.primaryAlbum;
            self = result.secondaryAlbum;
        }
    }

    private String getThumbnailUrl(VodFile vodFile) {
        return UrlManager.getInstance().getThumbnailUrl(vodFile.getThumbnail(), vodFile.getFileId());
    }

    /**
     * Shows the footer with the homeless album cover when homeless exists, and hides it otherwise.
     */
    private void refreshHomelessView() {
        if(homeless != null) {
            ImageView homelessImg = (ImageView) homelessView.findViewById(R.id.head_img);
            ImageLoader.getInstance().loadWithPlaceholder(homeless.getAlbumCover(), homelessImg, 0);
            homelessView.setVisibility(View.VISIBLE);
        } else {
            homelessView.setVisibility(View.GONE);
        }
    }

    /**
     * The local badgeView here is the TextView from the layout and shadows the field. The field
     * wraps that TextView once and is reused on later calls. An unread count of 3 shows "3"; a
     * count of 0 or less hides the badge.
     */
    private void refreshSelfView() {
        if(self != null) {
            ImageView img = (ImageView) selfView.findViewById(R.id.head_img);
            TextView badgeView = (TextView) selfView.findViewById(R.id.badge);
            if(this.badgeView == null) {
                this.badgeView = new BadgeView(getActivity(), badgeView, false);
            }
            this.badgeView.setBadgePosition(5);
            if(self.getUnReadCount() > 0) {
                this.badgeView.setText(String.valueOf(self.getUnReadCount()));
                this.badgeView.show();
            } else {
                this.badgeView.hide();
            }
            selfView.setVisibility(View.VISIBLE);
        } else {
            selfView.setVisibility(View.GONE);
        }
    }


    @Override
    protected Messenger getMessenger() {
        return new Messenger(new FragmentHandler(this));
    }


    @Override
    protected void onServiceConnected(IServiceAIDL service) {
        try {
            if (!getAIDLService().getLoginResponse().getUserInEnterprise()) {
                rootView.findViewById(R.id.company_file).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.company_file).setVisibility(View.VISIBLE);
            }
        } catch (RemoteException remoteException) {
            L.i("get aidl service failed");
        }
    }

    @Override
    public void onStart() {
        // Repeats the enterprise check each time the fragment starts. It returns early before the
        // service is connected or the view exists; in that case onServiceConnected performs the
        // check.
        super.onStart();
        if (getAIDLService() == null || rootView == null) {
            return;
        }
        try {
            if (!getAIDLService().getLoginResponse().getUserInEnterprise()) {
                rootView.findViewById(R.id.company_file).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.company_file).setVisibility(View.VISIBLE);
            }
        } catch (RemoteException remoteException) {
            L.i("get aidl service failed, can not update enterprise folder visibility");
        }
    }

    /**
     * Does nothing when the fragment is detached or the service is not connected. A running task
     * is cancelled so that, under AsyncTask rules, its onPostExecute is skipped and an older
     * result cannot overwrite a newer one.
     */
    protected void refreshData(boolean isForce) {
        if (!isAdded() || getAIDLService() == null) {
            return;
        }
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
        }
        dataTask = new BuildDataTask();
        dataTask.execute(isForce);
    }

    /**
     * Builds the album list in doInBackground; onPostExecute then applies it on the UI thread.
     */
    private class BuildDataTask extends AsyncTask<Boolean, Object, List<FamilyAlbum>> {

        @Override
        protected List<FamilyAlbum> doInBackground(Boolean... optionalParameters) {
            return buildData(optionalParameters);
        }

        @Override
        protected void onPostExecute(List<FamilyAlbum> familyAlbums) {
            onDataLoaded(familyAlbums);
        }

        protected List<FamilyAlbum> buildData(Boolean... optionalParameters) {
            // Checked again because the task may run after the fragment has been detached.
            if (!isAdded()) {
                return null;
            }
            try {
                // The latest homeless recording supplies the footer cover. If homeless was null, a
                // new album is created so the footer shows on the next redraw.
                VodFile h = getAIDLService().queryLatestHomelessVod();
                if(h != null) {
                    if(homeless == null) {
                        homeless = new FamilyAlbum();
                    }
                    homeless.setAlbumCover(getThumbnailUrl(h));
                }

                VodFile s = getAIDLService().queryLatestCMRVod();
                // Without a self album (none was passed in) the self view stays hidden and is left
                // alone; the album list is still built.
                if(self != null && s != null) {
                    self.setAlbumCover(getThumbnailUrl(s));
                    // The service's unread count is narrowed to int before it is stored.
                    int unReadCount = (int) getAIDLService().countUnreadCMRVods();
                    self.setUnReadCount(unReadCount);
                } else if(self != null) {
                    self.setAlbumCover("");
                    self.setUnReadCount(0);
                }

                // Requires at least one argument; refreshData always passes exactly one.
                boolean isForceUpdate = optionalParameters[0];

                List<FamilyAlbum> familyAlbums = new ArrayList<>();

                // One album per device, holding its id, display name, latest cover (only when
                // non-empty) and unread share count. A null or empty device list gives an empty
                // list, which clears the adapter if it is delivered.
                List<UserDevice> devices = getAIDLService().getDevicesForDeviceList();
                if (devices != null && !devices.isEmpty()) {
                    for (UserDevice device : devices) {
                        FamilyAlbum familyAlbum = new FamilyAlbum();
                        familyAlbum.setDeviceId(device.getId());
                        familyAlbum.setDeviceDisplayName(device.getDisplayName());
                        String cover = getAIDLService().getLatestThumbnailUrl(device.getId());
                        if (!TextUtils.isEmpty(cover)) {
                            familyAlbum.setAlbumCover(cover);
                        }
                        int unReadCount = (int) getAIDLService().countUnreadShare(device.getId());
                        familyAlbum.setUnReadCount(unReadCount);
                        familyAlbums.add(familyAlbum);
                    }
                }

                // The adapter's current list is read here on the background thread to compare
                // against.
                List<FamilyAlbum> oldData = adapter.getAlbums();
                // with the flag set, an unchanged list is not delivered
                if (isForceUpdate) {
                    if (!isDataChanged(familyAlbums, oldData)) {
                        return null;
                    }
                }
                return familyAlbums;
            } catch (Exception e) {
                L.e( (AlbumOfCircleListFragment.class.getSimpleName() + ", BuildDataTask exception:"), e);
                return null;
            }
        }

        /**
         * Returns true when either list is null, when the sizes differ, or at the first index
         * whose items CompareUtil finds unequal. For example, old [A, B] against new [A, B']
         * returns true at index 1, and [A, B] against [A, B] returns false.
         */
        private boolean isDataChanged(List<FamilyAlbum> newAlbums, List<FamilyAlbum> oldAlbums) {
            if (newAlbums != null && oldAlbums != null) {
                if (newAlbums.size() != oldAlbums.size()) {
                    return true;
                }
                for (int i = 0; i < newAlbums.size(); i++) {
                    FamilyAlbum newItem = newAlbums.get(i);
                    FamilyAlbum oldItem = oldAlbums.get(i);
                    if (!CompareUtil.equals(newItem, oldItem)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
            return false;
        }

        /**
         * A null list leaves the adapter as it was. The footer and the self view are still
         * redrawn, because buildData may have updated homeless and self even when the list is
         * unchanged.
         */
        protected void onDataLoaded(List<FamilyAlbum> familyAlbums) {
            if (familyAlbums != null) {
                adapter.setAlbums(familyAlbums);
            }
            refreshHomelessView();
            refreshSelfView();
        }
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    private static final  class FragmentHandler extends SafeHandler {

        private FragmentHandler(AlbumOfCircleListFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Object fragment, Message msg) {
            dispatch((AlbumOfCircleListFragment) fragment, msg);
        }

        public void dispatch(AlbumOfCircleListFragment fragment, Message msg) {
            // Every message listed below triggers refreshData(true), so its result is delivered
            // only if the list changed; any other message is ignored.
            L.i(TAG, "receive message: " + msg.toString());
            if (msg.what == Msg.Business.BS_NEMO_CIRCLE_LOADED) {
                fragment.refreshData(true);
            } else if (msg.what == Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE) {
                fragment.refreshData(true);
            } else if (msg.what == Msg.Business.BS_NEMO_ALBUM_LOADED) {
                fragment.refreshData(true);
            } else if (msg.what == Msg.Business.BS_ADD_FAVORITE_VOD_RESPONSE) {
                fragment.refreshData(true);
            } else if (msg.what == Msg.Business.BS_ADD_RECORD_TO_ALBUM) {
                fragment.refreshData(true);
            } else if (msg.what == Msg.Business.BS_DELETE_ALBUM_FROM_NEMO) {
                fragment.refreshData(true);
            } else if (msg.what == Msg.Business.BS_DELETE_RECORD_FILE_RESULT) {
                fragment.refreshData(true);
            } else if (msg.what == Msg.Business.BS_REMOVE_FAVORITE_VOD) {
                fragment.refreshData(true);
            } else if (msg.what == Msg.Business.BS_EXIT_CIRCLE_RESPONSE) {
                fragment.refreshData(true);
            } else if (msg.what == Msg.Business.BS_NEMO_ALBUM_LOADEDING) {
                fragment.refreshData(true);
            } else if(msg.what == Msg.Business.BS_DELETE_UPLOAD_FILE) {
                fragment.refreshData(true);
            } else if(msg.what == Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT) {
                fragment.refreshData(true);
            } else if(msg.what == Msg.Business.BS_SET_FAVORITY_RESPONSE) {
                fragment.refreshData(true);
            } else if(msg.what == Msg.Business.BS_HOMOLESS_VOD_RESPONSE_SYNC) {
                fragment.refreshData(true);
            } else if(msg.what == Msg.Business.BS_CMR_VOD_ADDED
                    || msg.what == Msg.Business.BS_CMR_VOD_REMOVED
                    || msg.what == Msg.Business.BS_CMR_VOD_RESPONSE
                    || msg.what == Msg.Business.BS_DELETE_CMR_VOD_RESULT
                    || msg.what == Msg.Business.BS_CLEAR_CMR_VOD){
                fragment.refreshData(true);
            }
        }
    }
}
