/*
 * Lists the recordings of the user's cloud meeting room and lets the user delete or rename them.
 * When the service connects, the adapter receives the service, the recordings are marked read and
 * the list is loaded. A long press opens a two-item menu whose actions call the service, and the
 * results come back through handleMessage. A status of 200 reloads the list; any other status
 * shows a toast chosen from the reply.
 */
package com.valvirex.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.adapter.VodFileAdapter2;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.shared.Msg;

import java.util.ArrayList;

public class CMRVodListFragment extends BaseFragment implements Handler.Callback {

    private ListView listView;
    private View emptyView;
    /**
     * Still null when the adapter is created in onCreateView; it is filled in by loadVodFiles.
     */
    private ArrayList<VodFile> vodFiles;
    /**
     * Kept so that the rename callback can close the dialog after the request is sent.
     */
    private DialogFragment inputDialog;

    VodFileAdapter2 vodAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_album, container, false);
        emptyView = view.findViewById(R.id.empty_view);
        ((TextView)view.findViewById(R.id.empty_list)).setText(R.string.cmr_vod_empty_tip);
        listView = (ListView) view.findViewById(R.id.listview);
        // Returning true consumes the long press, so no item click follows it.
        listView.setOnItemLongClickListener((parent, itemView, position, id) -> {
            showItemMenu(position, vodAdapter.getFile(position));
            return true;
        });
        vodAdapter = new VodFileAdapter2(getActivity(), vodFiles);
        listView.setAdapter(vodAdapter);
        return view;
    }

    private void updateEmptyView() {
        // The empty view is shown only while the adapter has no rows.
        emptyView.setVisibility(vodAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onServiceConnected(IServiceAIDL service) {
        super.onServiceConnected(service);
        vodAdapter.setService(service);
        try {
            getAIDLService().updateCMRVod2HasRead();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        loadVodFiles();
    }

    private void loadVodFiles() {
        try {
            // Requires the service to return an ArrayList; only RemoteException is caught here.
            vodFiles = (ArrayList<VodFile>) getAIDLService().queryCMRVods();
            vodAdapter.setFiles(vodFiles);
            vodAdapter.notifyDataSetChanged();
            updateEmptyView();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new Handler(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case Msg.Business.BS_RENAME_FAVORITE_RESULT:
            case Msg.Business.BS_DELETE_CMR_VOD_RESULT:
            case Msg.Business.BS_CMR_VOD_ADDED:
            case Msg.Business.BS_CMR_VOD_REMOVED:
            case Msg.Business.BS_CLEAR_CMR_VOD:
                // 200 is the status that ModuleHttpObserver.onNext sets on success. For errors, an
                // obj that is a RestMessage picks the toast by error code: 1001 shows the
                // rename-failed text, 3902 the no-permission text, and any other code the generic
                // failure. Any other obj, such as a raw body or a throwable, also gets the generic
                // failure.
                if (msg.arg1 == 200) {
                    loadVodFiles();
                } else if (msg.obj instanceof RestMessage) {
                    RestMessage restMessage = (RestMessage) msg.obj;
                    switch (restMessage.getErrorCode()) {
                        case 1001:
                            AlertUtil.toastText(R.string.prompt_for_change_d_name_failed);
                            break;
                        case 3902:
                            AlertUtil.toastText(R.string.no_operation_permission);
                            break;
                        default:
                            AlertUtil.toastText(R.string.operation_fail);
                            break;
                    }
                } else {
                    AlertUtil.toastText(R.string.operation_fail);
                }
                // Only these five message types are consumed; all others return false.
                return true;
            default:
                break;
        }
        return false;
    }

    protected void showItemMenu(int position, VodFile data) {
        // The ids given to createItem are the values the selection callback receives as which.
        String[] items = {PopupUpSelect.createItem(getString(R.string.vod_list_action_delete), 1L),
                PopupUpSelect.createItem(getString(R.string.vod_list_action_rename), 2L)};
        // 1: delete, 2: rename
        new PopupUpSelect(getActivity(), items, which -> {
            if (which == 1) {
                IServiceAIDL aidlService = getAIDLService();
                try {
                    // Without a current meeting room nothing is sent. The result arrives later as
                    // BS_DELETE_CMR_VOD_RESULT and reloads the list.
                    CloudMeetingRoom room = aidlService.getCmr();
                    if (room != null) {
                        aidlService.deleteCMRVod(room.getId(), data.getFavoriteId(), data.getFileId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (which == 2 && getAIDLService() != null) {
                // The dialog opens prefilled with the current display name. It closes only when
                // the rename call does not throw, and BS_RENAME_FAVORITE_RESULT reloads the list
                // afterwards.
                inputDialog = NemoInputDialog.newInstance(getFragmentManager(), name -> {
                    try {
                        getAIDLService().renameFavorite(data.getFavoriteId(), data.getFileId(), data.getOperator(), name);
                        inputDialog.dismiss();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }, data.getDisplayName(), R.string.modify_display_name, 0, 1, 20);
            }
        }, "");
    }
}
