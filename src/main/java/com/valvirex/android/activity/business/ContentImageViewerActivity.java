/*
 * Shows a swipeable pager of images passed in the launching intent and lets the user mark each one
 * with a checkable menu item, keeping the checked flags on the shared `shares` list that the pager
 * adapter also displays. The pager's page listener records `currentPosition` and syncs the menu
 * icon, the menu toggle flips the flag for that position, and the badge on the share button shows
 * the checked count. The share button forwards the checked images to `CallActivity` while a call
 * is active, and otherwise just closes. Tapping an image posts `hideTask`, which shows or hides
 * the toolbar and bottom bar.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.adapter.ContentImageViewerAdapter;
import com.valvirex.android.business.po.ContentImageParams;
import com.valvirex.android.view.BadgeView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Callers put the image list under `DATA`, the start page under `INDEX` and either `TYPE_LOCAL` or
 * `TYPE_HTTP` under `TYPE`; the two `KEY_SEND_*` extras carry the chosen images to `CallActivity`.
 */
public class ContentImageViewerActivity extends BaseActivity {

    public static final int TYPE_LOCAL = 0;

    public static final int TYPE_HTTP = 1;

    public static final String DATA = "ImageViewerActivity.DATA";

    public static final String INDEX = "ImageViewerActivity.INDEX";

    public static final String TYPE = "ImageViewerActivity.TYPE";

    public static final String KEY_SEND_CONTENT_IMAGES = "ContentSendImages.DATA";

    public static final String KEY_SEND_CONTENT_IMAGES_INDEX = "ContentSendImages.INDEX";

    private ViewPager imageViewer;

    private ContentImageViewerAdapter imageViewerAdapter;

    private Handler handler = new Handler();

    private MenuItem selectMenuItem;

    /**
     * Replaced in `onCreate` by the intent's list, and that same instance is handed to the
     * adapter, so checked flags set here are what the adapter holds.
     */
    private ArrayList<ContentImageParams> shares = new ArrayList<>();

    private TextView shareBtn;

    private int currentPosition;

    private BadgeView badgeView;

    private View bottomBar;

    /**
     * Each run flips between shown and hidden. The flag lives inside the runnable and starts true,
     * so the first tap hides both bars and the second shows them again.
     */
    private Runnable hideTask = new Runnable() {

        private boolean visible = true;

        @Override
        public void run() {
            if (visible) {
                visible = false;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                bottomBar.setVisibility(View.GONE);

            } else {
                visible = true;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    };

    PhotoViewAttacher.OnViewTapListener hideClickListener = new PhotoViewAttacher.OnViewTapListener() {

        @Override
        public void onViewTap(View view, float x, float y) {
            hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_image_viewer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        imageViewer = (ViewPager) findViewById(R.id.image_viewer);
        shareBtn = (TextView) findViewById(R.id.share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing against `countSelected()` means a tap does nothing until at least one
                // image is checked.
                if (countSelected() == 0) {
                    return; // 未选择时不作反应
                }
                if (isInCall()) {
                    // Only checked items are copied, and each copy is the inner image params
                    // rather than the wrapper. With three images of which only the second is
                    // checked, the list holds one entry.
                    ArrayList sharesList = new ArrayList<>();
                    for (ContentImageParams param : shares) {
                        if (param.isChecked()) {
                            sharesList.add(param.getImageParams());
                        }
                    }
                    Intent intent = new Intent(ContentImageViewerActivity.this,
                            CallActivity.class);
                    intent.putParcelableArrayListExtra(KEY_SEND_CONTENT_IMAGES,
                            sharesList);
                    // This is the pager position within the full list, not an index into the
                    // filtered list built above.
                    intent.putExtra(KEY_SEND_CONTENT_IMAGES_INDEX, currentPosition);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

        bottomBar = findViewById(R.id.buttonBar);
        Intent intent = getIntent();
        int type = intent.getIntExtra(TYPE, TYPE_LOCAL);

        imageViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Defaults to checked when `position` is not an index of `shares`. Otherwise the
                // loop picks the flag at `position`: page 2 of three images reads `shares.get(2)`.
                boolean isSelected = true;
                currentPosition = position;
                for (int j = 0; j < shares.size(); j++) {
                    if (currentPosition == j) {
                        isSelected = shares.get(j).isChecked();
                    }
                }

                // The menu may not be inflated yet when the first page is selected, so the icon is
                // updated only once `onCreateOptionsMenu` has set this field.
                if (selectMenuItem != null) {
                    selectMenuItem.setIcon(isSelected ? R.drawable.icon_nemo_circle_select_mem_check
                                    : R.drawable.icon_nemo_circle_select_mem_uncheck);
                    selectMenuItem.setChecked(isSelected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        imageViewerAdapter = new ContentImageViewerAdapter(this, type, hideClickListener);
        imageViewer.setAdapter(imageViewerAdapter);

        // The adapter is attached before the data arrives, and `notifyDataSetChanged` must follow
        // `setImageParams` so that the pager picks up the new list before `setCurrentItem` moves
        // to `index`.
        shares = intent.getParcelableArrayListExtra(DATA);
        int index = intent.getIntExtra(INDEX, 0);
        imageViewerAdapter.setImageParams(shares);
        imageViewerAdapter.notifyDataSetChanged();
        imageViewer.setCurrentItem(index);
        badgeView = new BadgeView(this, shareBtn, true);
        badgeView.setBadgePosition(8);
        // The badge starts at the number of images passed in; `updateSelectedBadgeView` replaces
        // it with the checked count after the first toggle.
        badgeView.setText(String.valueOf(shares.size()));
        badgeView.show(true);
    }

    /**
     * Posting to the handler runs the toggle on the main thread after the current tap event has
     * finished.
     */
    private void hide() {
        handler.post(hideTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select, menu);
        selectMenuItem = menu.findItem(R.id.action_select);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            back();
            return true;
        }

        // `isSelected` is the current flag of the visible image, and the icon, the menu check and
        // the list item are all set to its opposite. An unchecked image becomes checked and gets
        // the check icon, and the badge is then recounted.
        if (item.getItemId() == R.id.action_select) {
            boolean isSelected = true;

            for (int i = 0; i < shares.size(); i++) {
                if (currentPosition == i) {
                    isSelected = shares.get(i).isChecked();
                }
            }

            item.setIcon(isSelected ? R.drawable.icon_nemo_circle_select_mem_uncheck
                           : R.drawable.icon_nemo_circle_select_mem_check);
            item.setChecked(!isSelected);
            shares.get(currentPosition).setChecked(!isSelected);
            updateSelectedBadgeView();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * During a call, returns to `CallActivity` with a cancel flag before closing; otherwise it
     * just closes. The home button and the back key both come here.
     */
    private void back() {
        if (isInCall()) {
            Intent intent = new Intent(this, CallActivity.class);
            intent.putExtra("content_share_cancell_flag", true);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private int countSelected() {
        int count = 0;
        for (ContentImageParams param : shares) {
            if (param.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A count above zero turns the share text orange and shows the count on the badge. Zero greys
     * the text and hides the badge.
     */
    private void updateSelectedBadgeView() {
        int size = countSelected();
        if (size > 0) {
            shareBtn.setTextColor(getResources().getColor(R.color.chooser_orange));
            badgeView.setText(String.valueOf(size));
            badgeView.show(true);
        } else {
            shareBtn.setTextColor(getResources().getColor(R.color.nemo_gray_actionbar_pressed));
            badgeView.hide(true);
        }
    }

    @Override
    protected void enableHomeButton(boolean enable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enable);
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    /**
     * A `RemoteException` from the service counts as not in a call, so sharing falls back to
     * closing the screen.
     */
    private boolean isInCall() {
        try {
            return getAIDLService().isInCall();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
