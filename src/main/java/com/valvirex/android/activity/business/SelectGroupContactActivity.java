/*
 * Shows the members of one contact group, which arrive through the intent, and lets the user
 * choose among them and return the choices. Every member is marked checked on open. The list goes
 * to an EnterpriseContactFragment once the view and the service are ready. selectContact and
 * unSelectContact keep selectedContact and the count label in step with the fragment.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.call.addmore.EnterpriseContactFragment;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.rest.model.AddMoreDataModel;

import app.service.IServiceAIDL;

import java.util.ArrayList;

/**
 * select group contact
 *
 */
public class SelectGroupContactActivity extends BaseMobileActivity implements EnterpriseContactFragment.ContactSelectionListener {
    private static final String TAG = SelectGroupContactActivity.class.getSimpleName();

    private TextView selectedCount;
    private View complete;
    private EnterpriseContactFragment ecf = new EnterpriseContactFragment();
    private ArrayList<AddMoreDataModel> selectedContact = new ArrayList<>();
    private ArrayList<EnterpriseContact> data ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate, which also meets the rule that it
        // must come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_group);
        complete = findViewById(R.id.complete);
        selectedCount = (TextView) findViewById(R.id.selected_count);

        data = getIntent().getParcelableArrayListExtra("m_enterprise_contact_group_items");

        // With no group members there is nothing to show, so the screen closes at once; the return
        // skips the rest of setup.
        if(data == null || data.isEmpty()){
            finish();
            return;
        }

        for(EnterpriseContact contact : data){
        }

        String name = getIntent().getStringExtra("m_enterprise_contact_group_name");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(name);

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result uses SelectEnterpriseContactActivity's key, which is the key its
                // onResult reads.
                intent.putParcelableArrayListExtra(SelectEnterpriseContactActivity.SELECTED_CONTACT_RESULT, selectedContact);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Members start out checked in the fragment's view, but selectedContact stays empty until
        // the fragment calls selectContact.
        for(EnterpriseContact contact : data){
            contact.setChecked(true);
        }

        ecf.setSelectionCallback(this);

        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, ecf).commitAllowingStateLoss();
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL serverProxy) {
        super.onViewAndServiceReady(serverProxy);
        ecf.onContactsUnselected(data);
        // Shows the current pick count, which is 0 unless picks have already arrived.
        selectedCount.setText(String.valueOf(selectedContact.size()));
    }

    @Override
    public void selectContact(AddMoreDataModel data) {
        selectedContact.add(data);
        selectedCount.setText(String.valueOf(selectedContact.size()));
    }

    @Override
    public void unSelectContact(AddMoreDataModel data) {
        // Removes only the first pick with a matching dial number; the break right after the
        // remove keeps the for-each from going on over the changed list.
        for(AddMoreDataModel addMoreDataModel : selectedContact){
            if(addMoreDataModel.getDialNumber().equals(data.getDialNumber())){
                selectedContact.remove(addMoreDataModel);
                break;
            }
        }
        selectedCount.setText(String.valueOf(selectedContact.size()));
    }
}
