/*
 * Searches the enterprise directory as the user types and opens the entry the user picks. The full
 * contact list arrives from the bound service in onViewAndServiceReady and is kept in mList. Each
 * text change in the keyword box, and each resume, runs search, which ranks matches into nine
 * tiers and hands them to the adapter. Picking a result fills the box with its name and hides the
 * list, then either opens the group's screen or fetches the member record for the detail screen. A
 * directory reset message from the service closes the screen.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.EnterpriseContactDetailActivity;
import com.valvirex.android.activity.business.EnterpriseContactGroupItemActivity;
import com.valvirex.android.adapter.EnterpriseContactAdapter;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索企业通讯录
 */
public class SearchEnterpriseContactActivity extends BaseMobileActivity {
    
    /**
     * Whole directory as returned by the service; it is null until onViewAndServiceReady succeeds,
     * and search shows nothing while it is null.
     */
    private List<EnterpriseContact> mList;

    private ListView searchResultListView;
    
    private EnterpriseContactAdapter adapter;
    
    private EditText keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these calls come ahead
        // of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_enterprise_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.action_back).setOnClickListener((v) -> {
            VdsAgent.onClick(SearchEnterpriseContactActivity.this, v);
            finish();
        });
        
        // Starts with no rows; search later replaces the rows through setContacts.
        adapter = new EnterpriseContactAdapter(SearchEnterpriseContactActivity.this, Collections.emptyList());
        searchResultListView = (ListView) findViewById(R.id.search_result_list);
        searchResultListView.setAdapter(adapter);
        
        keyword = (EditText) findViewById(R.id.text_search_keyword);
        
        searchResultListView.setOnItemClickListener((parent, view, position, id) -> {
            VdsAgent.onItemClick(SearchEnterpriseContactActivity.this, parent, view, position, id);
            EnterpriseContact contact = (EnterpriseContact) adapter.getItem(position);
            // Fills the box with the chosen name and moves the cursor to the end of it.
            keyword.setText(contact.getWrappedName());
            keyword.setSelection(contact.getWrappedName().length());
            // Must come after setText: the search that setText triggers makes the list visible,
            // and this hides it again.
            searchResultListView.setVisibility(View.GONE);
            if (contact.isEnterpriseContactGroup()) {
                goEnterpriseContactGroup(contact);
            }
            else {
                goEnterpriseContactDetail(contact);
            }
        });
        
        keyword.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence content, int arg1, int arg2, int arg3) {
                search(content.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        
        // The keyboard's action key hides the results without clearing them; typing again shows
        // them, since search sets the list visible. Returning true consumes the action.
        keyword.setOnEditorActionListener((v, actionId, event) -> {
            searchResultListView.setVisibility(View.GONE);
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Re-applies whatever is in the box so the results match it on return; before the service
        // has delivered mList this yields no rows.
        search(keyword.getText().toString());
    }
    
    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidl) {
        try {
            // A RemoteException leaves mList as it was, so searches keep showing nothing if it is
            // still null.
            mList = getAIDLService().queryEnterpriseContact();
        }
        catch (RemoteException e) {
        }
    }
    
    private void search(String content) {
        // Spaces are stripped from the query only, e.g. " Li Na " becomes "LiNa"; contact names
        // are compared as they are.
        content = content.replaceAll(" ", ""); // remove all spaces
        // On an empty query the rows are cleared, but the list's visibility is left as it was.
        if (content.isEmpty() || mList == null) {
            adapter.setContacts(Collections.emptyList());
            return;
        }
        searchResultListView.setVisibility(View.VISIBLE);
        
        List<EnterpriseContact> searchResults = new ArrayList<EnterpriseContact>();
        List<EnterpriseContact> searchResults1 = new ArrayList<EnterpriseContact>();
        List<EnterpriseContact> searchResults2 = new ArrayList<EnterpriseContact>();
        List<EnterpriseContact> searchResults3 = new ArrayList<EnterpriseContact>();
        List<EnterpriseContact> searchResults4 = new ArrayList<EnterpriseContact>();
        List<EnterpriseContact> searchResults5 = new ArrayList<EnterpriseContact>();
        List<EnterpriseContact> searchResults6 = new ArrayList<EnterpriseContact>();
        List<EnterpriseContact> searchResults7 = new ArrayList<EnterpriseContact>();
        List<EnterpriseContact> searchResults8 = new ArrayList<EnterpriseContact>();
        List<EnterpriseContact> searchResults9 = new ArrayList<EnterpriseContact>();
            
        // The else-if chain puts each contact only in the first tier it matches, so no contact
        // appears twice. The tiers, best first, are: exact name, exact name code ignoring case,
        // name prefix, code prefix, name substring, code substring, Nemo number substring, user
        // phone substring, and substring of the code's first letters. Name tiers are
        // case-sensitive, while code tiers lower-case both sides. Example: the query "zh" against
        // a contact whose name lacks it but whose name code is "Zhang" lands in the fourth tier.
        for (EnterpriseContact contact : mList) {
            if (contact.getWrappedName().equals(content)) {
                searchResults1.add(contact);
            }
            else if (contact.getWrappedNameCode().toLowerCase().equals(content.toLowerCase())) {
                searchResults2.add(contact);
            }
            
            else if (contact.getWrappedName().startsWith(content)) {
                searchResults3.add(contact);
            }
            else if (contact.getWrappedNameCode().toLowerCase().startsWith(content.toLowerCase())) {
                searchResults4.add(contact);
            }
            
            else if (contact.getWrappedName().contains(content)) {
                searchResults5.add(contact);
            }
            else if (contact.getWrappedNameCode().toLowerCase().contains(content.toLowerCase())) {
                searchResults6.add(contact);
            }
            else if (contact.isEnterpriseContactNemo() && contact.getNemo().getNumber().contains(content)) {
                searchResults7.add(contact);
            }
            else if (contact.isEnterpriseContactUser() && contact.getUser().getPhone().contains(content)) {
                searchResults8.add(contact);
            }
            else if (contact.getWrappedNameCodeFirstLetters().toLowerCase().contains(content.toLowerCase())) {
                searchResults9.add(contact);
            }
        }
        
        // Adding the tiers in order makes the tier the primary sort key, while contacts within a
        // tier keep mList's order.
        searchResults.addAll(searchResults1);
        searchResults.addAll(searchResults2);
        searchResults.addAll(searchResults3);
        searchResults.addAll(searchResults4);
        searchResults.addAll(searchResults5);
        searchResults.addAll(searchResults6);
        searchResults.addAll(searchResults7);
        searchResults.addAll(searchResults8);
        searchResults.addAll(searchResults9);
        
        adapter.setContacts(searchResults);
    }
    
    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            // A directory reset closes this screen; every other message is ignored.
            case Msg.Business.BS_ENTERPRISE_CONTACT_RESET:
                finish();
                break;
        }
    }

    private void goEnterpriseContactGroup(EnterpriseContact contact) {
        // If the service call throws, this empty list remains and no screen opens.
        ArrayList<EnterpriseContact> list = new ArrayList<EnterpriseContact>();
        try {
            list = (ArrayList<EnterpriseContact>) getAIDLService().getEnterpriseGroupItemList(contact.getEnterpriseId(), contact.getId());
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        // A group with no items, or a null result, opens nothing.
        if (list != null && !list.isEmpty()) {
            // The group's own screen, which reads the group by its id and its title by name.
            Intent intent = new Intent(SearchEnterpriseContactActivity.this, EnterpriseContactGroupItemActivity.class);
            intent.putExtra("groupItemData", contact.getId());
            intent.putExtra("groupName", contact.getWrappedName());
            startActivity(intent);
        }
    }

    private void goEnterpriseContactDetail(EnterpriseContact enterpriseContact) {
        Intent intent = new Intent(SearchEnterpriseContactActivity.this, EnterpriseContactDetailActivity.class);
        // The detail screen shows the directory's entry of the contact, found by its id; the cast
        // selects the putExtra(String, Parcelable) overload.
        try {
            List<DepartmentsMumber> found = getAIDLService().queryMembersByMemberId(enterpriseContact.getId());
            // Only the first returned member is passed on; an empty result or a failed call leaves
            // the user on this screen.
            if (found != null && !found.isEmpty()) {
                intent.putExtra("m_enterprise_contact", (Parcelable) found.get(0));
                startActivity(intent);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
}
