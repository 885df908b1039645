/*
 * Reads the VodStorageSpace parcelled under "m_storage" in the launching intent and writes its
 * used and total values into the storage_space_usage string, under a toolbar whose up arrow closes
 * the screen.
 */
package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.rest.model.VodStorageSpace;

/**
 * Shows how much of the recording storage passed in m_storage is used.
 */
public class StorageSpaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_space);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.storage_space_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The launcher must supply this extra, because storageSpace is dereferenced below without
        // a null check.
        VodStorageSpace storageSpace = getIntent().getParcelableExtra("m_storage");
        ((TextView) findViewById(R.id.storage_usage)).setText(getString(R.string.storage_space_usage,
                storageSpace.getUsed(), storageSpace.getTotal()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home, so finishing here returns to
        // whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
