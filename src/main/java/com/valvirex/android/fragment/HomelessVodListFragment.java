/*
 * Lists VOD files fetched from the service under a fixed header, and lets the user delete one with
 * a long press. The adapter is created before any data exists and is filled by loadVodFiles once
 * the base class reports the service connected. The same load runs again when a
 * BS_DELETE_HOMELESS_FILE_RESULT message reaches the Handler built in getMessenger. A long press
 * opens a one-item popup whose selection asks the service to delete that file, and the list
 * refreshes when the result message arrives.
 */
package com.valvirex.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.adapter.VodListAdapter;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.shared.Msg;

import java.util.ArrayList;

public class HomelessVodListFragment extends BaseFragment implements Handler.Callback {

    private ListView vodListView;

    private VodListAdapter vodAdapter;

    /**
     * Null until the first load, then replaced by each loadVodFiles result.
     */
    private ArrayList<VodFile> vodFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_album, container, false);

        View emptyView = view.findViewById(R.id.empty_list);
        // The empty-list view is hidden here and never shown again.
        emptyView.setVisibility(View.GONE);

        vodListView = (ListView) view.findViewById(R.id.listview);
        vodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses on the header return false and open no menu.
                if (position < vodListView.getHeaderViewsCount()) {
                    return false;
                }
                // positions are shifted by one because of the list header
                showFileMenu(position - 1, vodAdapter.getVodFile(position - 1));
                return true;
            }
        });
        View header = inflater.inflate(R.layout.homeless_header, vodListView, false);
        vodListView.addHeaderView(header);

        // vodFiles is still null at this point; rows arrive later through setVodFiles.
        vodAdapter = new VodListAdapter(getActivity(), vodFiles);
        vodListView.setAdapter(vodAdapter);
        return view;
    }

    @Override
    protected void onServiceConnected(IServiceAIDL aidlService) {
        super.onServiceConnected(aidlService);
        // The adapter receives the service before the first load.
        vodAdapter.setLoginManager(aidlService);
        loadVodFiles();
    }

    private void loadVodFiles(){
        try {
            // Casts the service result to ArrayList and swaps it into the adapter; a
            // RemoteException leaves the old rows on screen.
            vodFiles = (ArrayList<VodFile>) getAIDLService().queryHomelessVod();
            vodAdapter.setVodFiles(vodFiles);
            vodAdapter.notifyDataSetChanged();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Messenger getMessenger() {
        // The Handler calls back into this fragment's handleMessage.
        return new Messenger(new Handler(this));
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for the delete result, which reloads the list; false lets the Handler
        // fall back to its own handling.
        switch (msg.what) {
            case Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT:
                loadVodFiles();
                return true;
            default:
                return false;

        }
    }
    
    /**
     * show vod file menu
     */
    protected void showFileMenu(int position, final VodFile vodFile) {
        // Single menu entry tagged with id 1, which onSelect checks before deleting.
        final String[] menu = new String[] { PopupUpSelect
                .createItem(getString(R.string.vod_list_action_delete), 1L) };
        PopupUpSelect popup = new PopupUpSelect(getActivity(), menu,
                new PopupUpSelect.PopupSelectListener() {
                    @Override
                    public void onSelect(int which) {
                        if (which == 1) {
                            IServiceAIDL nemoAidlService = getAIDLService();
                            try {
                                // Deletes through the service by file id; any exception is only
                                // logged.
                                nemoAidlService.deleteHomelessVod(vodFile.getFileId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, "");
    }
}
