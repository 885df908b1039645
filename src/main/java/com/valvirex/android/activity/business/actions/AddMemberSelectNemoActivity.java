/*
 * Lists the circles passed in the M_CIRCLES extra, and a tap on one opens
 * WarppedAddFriendFromPlusActivity with that circle's id.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.NemoCircleAdapter;
import com.valvirex.android.rest.model.NemoCircle;

import java.util.ArrayList;

public class AddMemberSelectNemoActivity extends BaseMobileActivity {

    private ListView sortListView;

    private NemoCircleAdapter adapter;
    public static final String M_CIRCLES = "m_circles";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_select_nemo);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The list comes only from the intent; if the extra is missing, the adapter is given null.
        ArrayList<NemoCircle> circles = getIntent().getParcelableArrayListExtra(M_CIRCLES);

        adapter = new NemoCircleAdapter(this, circles);
        sortListView = (ListView) findViewById(R.id.nemo_circle_list);
        sortListView.setOnItemClickListener((paramAdapterView, paramView, i, l) -> {
            // Negative positions are ignored, so only real rows open the next screen.
            if (i>=0){
                NemoCircle item = (NemoCircle) adapter.getItem(i);
                goAddFriendActivity(item);
            }

        });
        sortListView.setAdapter(adapter);
    }

    /**
     * Only the circle id is forwarded, under the same literal key "m_circleId" that
     * AddFriendFromPlusActivity reads.
     */
    private void goAddFriendActivity(NemoCircle nemoCircle){
        Intent intent = new Intent(this, WarppedAddFriendFromPlusActivity.class);
        intent.putExtra("m_circleId", nemoCircle.getId());
        startActivity(intent);
    }
}
