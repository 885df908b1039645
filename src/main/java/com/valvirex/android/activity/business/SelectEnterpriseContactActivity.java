/*
 * Lets the user pick enterprise contacts to add, keeps the picks as AddMoreDataModel entries and
 * returns them to the caller. Once the service connects, the full contact list is fetched and
 * handed to an EnterpriseContactFragment. Typing in the search box filters that list locally and
 * marks entries that were already picked. The fragment reports single picks and removals through
 * selectContact and unSelectContact, and results from the group screen through onResult; all three
 * update the shared selectedContact list and the count label. Back cancels, and complete returns
 * the list under SELECTED_CONTACT_RESULT.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.call.addmore.AddMoreAdapter;
import com.valvirex.android.activity.call.addmore.EnterpriseContactFragment;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.db.po.EnterpriseContactType;
import com.valvirex.android.rest.model.AddMoreDataModel;

import app.service.IServiceAIDL;

import java.util.ArrayList;
import java.util.List;

/**
 * select enterprise contact for add more
 *
 */
public class SelectEnterpriseContactActivity extends BaseActivity implements EnterpriseContactFragment.ActivityResultListener , EnterpriseContactFragment.ContactSelectionListener , AddMoreAdapter.ContactSelectionListener {
    private static final String TAG = SelectEnterpriseContactActivity.class.getSimpleName();
    /**
     * Request code that onResult checks before it reads a group selection; results with any other
     * code are ignored.
     */
    public static final int REQUEST_GROUP_CONTACT_CODE = 99;
    /**
     * Intent extra key for the list of picked AddMoreDataModel entries; SelectGroupContactActivity
     * also writes its result under this key.
     */
    public static final String SELECTED_CONTACT_RESULT = "selected_contact_result";
    public static final String SELECT_MAIL_CONTACT = "select_mail_contact";

    private TextView selectedCount;
    private View complete;
    private EditText keyWord;
    /**
     * Picks made so far, in the order they were made; its size is what the count label shows, and
     * it is the list returned on complete.
     */
    private ArrayList<AddMoreDataModel> selectedContact = new ArrayList<>();

    private EnterpriseContactFragment ecf;
    /**
     * Full contact list from the service; it stays null until onServiceConnected runs, and
     * searchContact checks for that.
     */
    private ArrayList<EnterpriseContact> contacts;

    private TextView enterpriseName;
    private IServiceAIDL mProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_enterprise_contact);

        complete = findViewById(R.id.complete);
        selectedCount = (TextView) findViewById(R.id.selected_count);

        keyWord = (EditText) findViewById(R.id.text_search_keyword);
        enterpriseName = (TextView) findViewById(R.id.ent_name);

        // The fragment is created before the listeners below, because they call into it.
        ecf = new EnterpriseContactFragment();

        keyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the search box is emptied, the full list goes back to the fragment instead
                // of a search, so clearing the text shows every contact again.
                if(s.toString().equals("")){
                    ecf.onContactsUnselected(contacts);
                }else {
                    searchContact(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        keyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    L.i(TAG , "on edit end");
                   // Pressing done also shows the full list, whatever text is in the box;
                   // returning true consumes every editor action.
                   ecf.onContactsUnselected(contacts);
                }
                return true;
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED with no data, so any picks are dropped.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(SELECTED_CONTACT_RESULT, selectedContact);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ecf.setActivityResultListener(this);
        // The cast passes this activity as an AddMoreAdapter.ContactSelectionListener, one of the
        // two ContactSelectionListener interfaces it implements.
        ecf.setSelectionListener((AddMoreAdapter.ContactSelectionListener) this);

        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost that the transaction may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, ecf).commitAllowingStateLoss();
    }

    @Override
    protected void onServiceConnected(IServiceAIDL proxy) {
        super.onServiceConnected(proxy);
        mProxy = proxy;
        try {
            // The name is shown wrapped in parentheses; after a remote failure the label keeps its
            // layout text, and the contact load below still runs.
            enterpriseName.setText("(" + mProxy.getEnterpriseName() +  ")");
        } catch (RemoteException e) {
            e.printStackTrace();
            L.i(TAG, "get enterprise name failed");
        }
        // Because the list starts empty, a RemoteException from the query leaves an empty list
        // here rather than null.
        List<EnterpriseContact> tmpContacts =  new ArrayList<EnterpriseContact>();
        try {
            tmpContacts = mProxy.queryEnterpriseContact();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        contacts = (ArrayList<EnterpriseContact>) tmpContacts;
        // Gives the fragment the full list as the first display.
        ecf.onContactsSelected(contacts);
    }

    @Override
    public void selectContact(AddMoreDataModel data) {
        selectedContact.add(data);
        selectedCount.setText(String.valueOf(selectedContact.size()));
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "on select result");
        // Only the group-contact request with RESULT_OK is handled; any other code or a canceled
        // result leaves the selection unchanged.
        if(requestCode == REQUEST_GROUP_CONTACT_CODE){
            if(resultCode == RESULT_OK){
                ArrayList<AddMoreDataModel> receive = data.getParcelableArrayListExtra(SELECTED_CONTACT_RESULT);
                ArrayList<AddMoreDataModel> add = new ArrayList<>();
                for(AddMoreDataModel addMoreDataModel : receive){
                    for(EnterpriseContact contact : contacts ){
                        if (!contact.isEnterpriseContactGroup()){
                            // Group entries are skipped, and each single contact is compared by
                            // the Nemo number for Nemo entries and by the user phone otherwise.
                            String number = contact.isEnterpriseContactNemo() ? contact.getNemo().getNumber() : contact.getUser().getPhone();
                             // Skipping contacts that are already checked keeps existing picks
                             // from being added a second time, and a match marks the contact
                             // checked. Example: if the group returns numbers A and B and A is
                             // already checked here, only B is added.
                             if(number.equals(addMoreDataModel.getDialNumber()) && !contact.isChecked()){
                                 add.add(addMoreDataModel);
                                 contact.setChecked(true);
                             }
                        }
                    }
                }
                L.i(TAG, "add group contact size: " +add.size());
                selectedContact.addAll(add);
                selectedCount.setText(String.valueOf(selectedContact.size()));
                // Refresh so the fragment redraws the contacts that were just checked.
                ecf.refreshList();
            }
        }
    }

    @Override
    public void unSelectContact(AddMoreDataModel data) {
        // Removes only the first pick with the same dial number; the break right after remove
        // stops the for-each before it steps over the changed list, which would throw
        // ConcurrentModificationException.
        for(AddMoreDataModel addMoreDataModel : selectedContact){
            if(addMoreDataModel.getDialNumber().equals(data.getDialNumber())){
                selectedContact.remove(addMoreDataModel);
                break;
            }
        }
        selectedCount.setText(String.valueOf(selectedContact.size()));
    }

    private void searchContact(String query){
        // Every space is stripped first, so "a b" is searched as "ab"; a query made only of
        // spaces, or a search before contacts have loaded, does nothing.
        query = query.replaceAll(" ", "");
        if(query.isEmpty() || contacts == null){
            return;
        }
        ArrayList<EnterpriseContact> matchedContact = new ArrayList<>();
        List<EnterpriseContact> equalName = new ArrayList<>();
        List<EnterpriseContact> equalNameCode = new ArrayList<>();
        List<EnterpriseContact> startWithName = new ArrayList<>();
        List<EnterpriseContact> startWithCode = new ArrayList<>();
        List<EnterpriseContact> containName = new ArrayList<>();
        List<EnterpriseContact> containCode = new ArrayList<>();
        List<EnterpriseContact> containNumber = new ArrayList<>();
        List<EnterpriseContact> containPhone = new ArrayList<>();
        List<EnterpriseContact> containFirstLetter = new ArrayList<>();

        // Because of the continue statements, each contact goes into the first bucket it matches
        // and appears at most once. Name tests are case-sensitive, while the name-code and
        // first-letter tests lower-case both sides.
        for(EnterpriseContact contact : contacts ){
            if(contact.getWrappedName().equals(query)){
                equalName.add(contact);
                continue;
            }

            if(contact.getWrappedNameCode().toLowerCase().equals(query.toLowerCase())){
                equalNameCode.add(contact);
                continue;
            }

            if(contact.getWrappedName().startsWith(query)){
                startWithName.add(contact);
                continue;
            }

            if(contact.getWrappedNameCode().toLowerCase().startsWith(query.toLowerCase())){
                startWithCode.add(contact);
                continue;
            }

            if(contact.getWrappedName().contains(query)){
                containName.add(contact);
                continue;
            }

            if(contact.getWrappedNameCode().toLowerCase().contains(query.toLowerCase())){
                containCode.add(contact);
                continue;
            }

            // Number and phone tests only run for the matching contact type, so any other entry
            // can match only by name, code or first letters.
            if(contact.isEnterpriseContactNemo() && contact.getNemo().getNumber().contains(query) ){
                containNumber.add(contact);
                continue;
            }

            if(contact.isEnterpriseContactUser() && contact.getUser().getPhone().contains(query)){
                containPhone.add(contact);
                continue;
            }

            if(contact.getWrappedNameCodeFirstLetters().toLowerCase().contains(query.toLowerCase())){
                containFirstLetter.add(contact);
            }
        }

        // Buckets are joined from exact to loose match, which sets the result order. Example: for
        // the query "ab", a contact named "ab" comes before one named "abc", which comes before
        // one named "cab".
        matchedContact.addAll(equalName);
        matchedContact.addAll(equalNameCode);
        matchedContact.addAll(startWithName);
        matchedContact.addAll(startWithCode);
        matchedContact.addAll(containName);
        matchedContact.addAll(containCode);
        matchedContact.addAll(containNumber);
        matchedContact.addAll(containPhone);
        matchedContact.addAll(containFirstLetter);

        // A contact whose number equals a picked dial number is marked checked, so picks appear
        // checked in the filtered view; this loop only sets the flag and never clears it.
        for(EnterpriseContact contact : matchedContact){
            for(AddMoreDataModel model: selectedContact){
                if(contact.getType() == EnterpriseContactType.CONTACT_USER && contact.getUser().getPhone().equals(model.getDialNumber())){
                    contact.setChecked(true);
                }else if (contact.getType() == EnterpriseContactType.CONTACT_NEMO && contact.getNemo().getNumber().equals(model.getDialNumber())){
                    contact.setChecked(true);
                }
            }
        }
        // The ranked matches replace the list the fragment shows.
        ecf.onContactsUnselected(matchedContact);
    }
}
