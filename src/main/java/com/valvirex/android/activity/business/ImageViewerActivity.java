/*
 * Sets up the toolbar with an up arrow, hands the share list from the intent to an
 * ImageViewerAdapter, and opens the pager at the requested index. The adapter's photo-tap callback
 * flips barsVisible and shows or hides the action bar to match. The up arrow finishes the
 * activity.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.adapter.ImageViewerAdapter;
import com.valvirex.android.rest.model.ShareModel;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages through the images of the circle shares passed in DATA, starting at INDEX. TYPE 0 shows
 * the local files of an upload, TYPE 1 the album items on the server.
 */
public class ImageViewerActivity extends BaseActivity {

    public static final String DATA = "ImageViewerActivity.DATA";

    public static final String INDEX = "ImageViewerActivity.INDEX";

    public static final String TYPE = "ImageViewerActivity.TYPE";

    /**
     * Starts true because the action bar is showing when the screen opens; each tap flips it to
     * follow the bar's state.
     */
    private boolean barsVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // A missing DATA extra gives null, which goes to the adapter unchanged.
        ArrayList<ShareModel> shares = intent.getParcelableArrayListExtra(DATA);
        ViewPager imageViewer = (ViewPager) findViewById(R.id.image_viewer);
        // A tap on a photo shows or hides the action bar.
        ImageViewerAdapter adapter = new ImageViewerAdapter(this, intent.getIntExtra(TYPE, 0),
                new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        barsVisible = !barsVisible;
                        if (getSupportActionBar() != null) {
                            if (barsVisible) {
                                getSupportActionBar().show();
                            } else {
                                getSupportActionBar().hide();
                            }
                        }
                    }
                });
        adapter.setShareModels(shares);
        imageViewer.setAdapter(adapter);
        // The index is set after the adapter because ViewPager ignores setCurrentItem while it has
        // no adapter; a missing INDEX opens the first image.
        imageViewer.setCurrentItem(intent.getIntExtra(INDEX, 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow; here it simply closes the viewer.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
