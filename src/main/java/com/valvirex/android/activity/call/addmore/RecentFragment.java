/*
 * Lists recent call records in a RecentCallAdapter and turns each tap into a select or unselect
 * call on the ContactSelectionListener, passing the record converted to an AddMoreDataModel.
 * Records and in-call layout info may arrive before the view exists: both are kept in fields and
 * handed to the adapter when onCreateView builds it. onAddMore and onRemoveMore let the owner push
 * check-state changes back, matched by dial number.
 */
package com.valvirex.android.activity.call.addmore;

import android.app.Activity;
import android.os.Bundle;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.fragment.FragmentPageListener;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.shared.SDKLayoutInfo;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RecentFragment extends BaseFragment implements AddMoreListener,FragmentPageListener {
    public ImageLoader imageLoader;
    private View rootView;
    private boolean attached = false;
    private ListView recordList;
    private RecentCallAdapter adapter;
    /**
     * Given to the adapter when it is created and replaced by updateRecords; toggleRecord and the
     * add/remove callbacks edit the records held here.
     */
    private ArrayList<CallRecord> records = new ArrayList<>();
    private AddMoreAdapter.ContactSelectionListener selectionListener;
    private List<SDKLayoutInfo> layoutInfos = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        rootView = inflater.inflate(R.layout.call_addmore_recent_fragment, null);

        adapter = new RecentCallAdapter(getActivity(), records);
        // Applies layout info that updateLayoutInfo stored before the adapter existed.
        if(layoutInfos!=null){
            adapter.setInCallInfos(layoutInfos);
        }
        recordList = (ListView) rootView.findViewById(R.id.call_records);
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if(position>=0){
                    CallRecord callRecord = (CallRecord) adapter.getItem(position);
                    toggleRecord(callRecord);
                    // The flag is read after toggleRecord, so it gives the new state when the
                    // adapter's item is the same object as the one in records; selectionListener
                    // must be set by then or this throws.
                    if(callRecord.isCheckstatus()){
                        selectionListener.selectContact(toAddMoreModel(callRecord));
                    }else{
                        selectionListener.unSelectContact(toAddMoreModel(callRecord));
                    }
                }
            }
        });
        return rootView;
    }

    public void setSelectionListener(AddMoreAdapter.ContactSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Reverses the passed list in place, so the caller's list changes order too: [a, b, c] becomes
     * [c, b, a]. onLineCalls reaches the adapter only if the adapter already exists, and is not
     * stored for later.
     */
    public void updateRecords(ArrayList<CallRecord> newRecords, Map<String, String> onLineCalls) {
        this.records = newRecords;
        if(records!=null){
            Collections.reverse(records);
        }
        if(adapter!=null){
            adapter.updateRecords(records, onLineCalls);
        }
    }

    public void updateLayoutInfo(List<SDKLayoutInfo> layoutInfos){
       this.layoutInfos = layoutInfos;
       if(adapter!=null){
           adapter.setInCallInfos(layoutInfos);
       }
    }
    @Override
    public void onServiceConnected(IServiceAIDL service) {
        super.onServiceConnected(service);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    /**
     * Flips only the first record whose dial number matches the tapped one, then redraws the whole
     * list.
     */
    private void toggleRecord(CallRecord callRecord) {
        for (CallRecord record: records) {
            if(record.getDailNumber()==callRecord.getDailNumber()){
                record.setCheckstatus(!callRecord.isCheckstatus());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null for a null record. The result is always marked selected and keeps the raw
     * device type as its origin type. The call type picks the add-more type, and a device id is
     * copied only for app and nemo calls. An unlisted call type leaves the add-more type unset.
     */
    private AddMoreDataModel toAddMoreModel(CallRecord callRecord) {

        if (callRecord == null) return null;

        AddMoreDataModel p = new AddMoreDataModel();
        p.setRemoteUrl(callRecord.getRemoteUrl());
        p.setDisplayName(callRecord.getDisplayName());
        p.setPictureUrl(callRecord.getUserPictureUrl());
        p.setSelected(true);
        p.setOriginDeviceType(callRecord.getDeviceType());
        p.setDialNumber(callRecord.getDailNumber());
        if(callRecord.getCallType()== CallRecord.CALL_TYPE_APP){
            p.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_USER);
            p.setDeviceId(callRecord.getDeviceId());
        }else if(callRecord.getCallType()==CallRecord.CALL_TYPE_NEMO){
            p.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_NEMO);
            p.setDeviceId(callRecord.getDeviceId());
        }else if(callRecord.getCallType()==CallRecord.CALL_TYPE_H323){
            p.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_H323);
        }else if(callRecord.getCallType()==CallRecord.CALL_TYPE_BRUCE){
            p.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_BRUCE);
        }else if(callRecord.getCallType()==CallRecord.CALL_TYPE_TVBOX){
            p.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_TVBOX);
        }

        return p;
    }

    /**
     * Unlike toggleRecord, clears the check flag on every record whose dial number equals the
     * contact's, then hands the list to the adapter; a record with a null dial number makes this
     * throw.
     */
    @Override
    public void onAddMore(AddMoreDataModel contacts) {
        for (int i = 0; i < records.size(); i++) {
            CallRecord record = records.get(i);
            if(record.getDailNumber().equals(contacts.getDialNumber())){
                record.setCheckstatus(false);
            }
        }
        adapter.setRecords(records);
    }

    /**
     * Mirror of onAddMore: sets the flag on every record with an equal dial number.
     */
    @Override
    public void onRemoveMore(AddMoreDataModel contacts) {
        for (int i = 0; i < records.size(); i++) {
            CallRecord record = records.get(i);
            if(record.getDailNumber().equals(contacts.getDialNumber())){
                record.setCheckstatus(true);
            }
        }
        adapter.setRecords(records);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onPageChanged(int newPage) {

    }

}
