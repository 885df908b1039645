/*
 * Hosts CMRVodListFragment in a single container, passing it the album list received in the Intent
 * unchanged under the same extra key. The fragment is added only when none with its tag is
 * present, so a recreated activity keeps the fragment restored by the FragmentManager and does not
 * stack a second one.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.fragment.CMRVodListFragment;

import java.util.ArrayList;

public class CMRVodActivity extends BaseActivity {

    private static final String FRAGMENT_TAG="CMRVodListFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton(true);
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Intent intent = getIntent();
        ArrayList albums = intent.getParcelableArrayListExtra("CircleAlbumListProxyFragment.DATA");

        // A new fragment and its arguments are built every time, but it is used only when the tag
        // lookup below finds nothing.
        CMRVodListFragment fragment = new CMRVodListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList("CircleAlbumListProxyFragment.DATA",albums);
        fragment.setArguments(bundle);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (null==fragmentByTag){
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container,fragment,FRAGMENT_TAG).commit();
        }
    }

}
