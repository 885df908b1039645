/*
 * Hosts a HomelessVodListFragment in a plain fragment container. The parcelable list that the
 * launching intent carries under "CircleAlbumListProxyFragment.DATA" is passed on as the
 * fragment's argument under the same key.
 */
package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.fragment.HomelessVodListFragment;

import java.util.ArrayList;

public class HomelessVodActivity extends BaseActivity{

    private static final String FRAGMENT_TAG = "HomelessVodListFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton(true);
        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ArrayList albums = getIntent().getParcelableArrayListExtra("CircleAlbumListProxyFragment.DATA");
        HomelessVodListFragment albumListFragment = new HomelessVodListFragment();
        // The capacity of 1 matches the single list this bundle carries.
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList("CircleAlbumListProxyFragment.DATA", albums);
        albumListFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        Fragment homelessVodListFragment = fm.findFragmentByTag(FRAGMENT_TAG);
        // A fragment is added only when none exists under FRAGMENT_TAG, so after recreation the
        // restored fragment is kept and the newly built one is discarded.
        if(homelessVodListFragment == null){
            fm.beginTransaction().add(R.id.fragment_container, albumListFragment, FRAGMENT_TAG).commit();
        }

    }
}
