/*
 * Lets the user pick up to nine images from the device's external MediaStore in a grid and returns
 * their media ids to the caller. onCreate starts a CursorLoader whose callbacks live in
 * ImageAdapter. When the cursor arrives, the adapter fills the grid and DatabaseImageLoader draws
 * each thumbnail by media id and orientation. Ticking an image updates the adapter's sorted id set
 * and calls back into the activity, which moves the badge on the send button. Tapping send copies
 * that set into an int array, returns it with RESULT_OK under DATA, and finishes.
 */
package com.valvirex.android.activity.business;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.log.L;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.utils.DatabaseImageLoader;
import com.valvirex.android.view.BadgeView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class MultipleImageChooserActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MultipleImageChooserActivity.class.getSimpleName();

    /**
     * Extra key under which onClick puts the int array of selected media ids in the result intent.
     */
    public static final String DATA = "MultipleImageChooserActivity.DATA";

    /**
     * Loader id passed to initLoader; the adapter's callbacks act only when the loader's id
     * matches it.
     */
    private static final int LOAD_IMAGE = 0;

    private ImageAdapter adapter;
    /**
     * Shared with the adapter for thumbnails; created in onCreate and closed in onDestroy.
     */
    private DatabaseImageLoader imageLoader;
    private BadgeView badgeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mul_img_chooser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        imageLoader = new DatabaseImageLoader(getApplicationContext());

        adapter = new ImageAdapter(this, imageLoader);
        // The adapter serves as the loader callbacks, so the grid stays empty (getCount returns 0)
        // until onLoadFinished hands it the cursor.
        getLoaderManager().initLoader(LOAD_IMAGE, null, adapter);
        GridView grdImages = (GridView) findViewById(R.id.gridview);
        grdImages.setAdapter(adapter);

        View btnSend = findViewById(R.id.send);
        btnSend.setOnClickListener(this);

        // The badge is attached to the send button and starts hidden; onSelectItem and
        // onUnselectItem change its number by one per selection change.
        badgeView = new BadgeView(this, btnSend, true);
        badgeView.setBadgePosition(8);
        badgeView.hide();
    }

    @Override
    protected void onDestroy() {
        imageLoader.close();
        super.onDestroy();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Hands the click to VdsAgent before the activity's own handling.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.send) {
            // The set is a TreeSet, so the array comes out in ascending id order, not click order:
            // ticking 42 then 17 yields [17, 42].
            Set<Integer> selects = adapter.getSelected();
            // With nothing selected the array is empty and the result is still RESULT_OK.
            int[] selectImages = new int[selects.size()];

            int i = 0;
            for (int id: selects) {
                selectImages[i++] = id;
            }

            L.i(String.format("selected images: %s", Arrays.toString(selectImages)));

            Intent data = new Intent();
            data.putExtra(DATA, selectImages);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        int itemId = item.getItemId();
        // Only the toolbar's up item is handled; it finishes without calling setResult, so the
        // caller gets the default cancelled result. Other items return false.
        if (itemId == android.R.id.home) {
            finish();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }

        VdsAgent.handleClickResult(new Boolean(false));
        return false;
    }

    /**
     * Shows the up arrow on the toolbar and makes it clickable; does nothing when no support
     * action bar is set.
     */
    protected void enableHomeButton(boolean enable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enable);
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    /**
     * Called by the adapter after an id is added, with the new set size; the badge appears only on
     * the step from zero to one, e.g. count 1 shows it, while count 2 only increments it.
     */
    public void onSelectItem(int count) {
        badgeView.increment(1);
        if (count == 1) {
            badgeView.show(true);
        }
    }

    /**
     * Called after an id is removed, with the new set size; the badge hides when the count drops
     * to 0.
     */
    public void onUnselectItem(int count) {
        badgeView.decrement(1);
        if (count == 0) {
            badgeView.hide(true);
        }
    }

    /**
     * Feeds the MediaStore cursor to the GridView, receives it through the loader callbacks, and
     * keeps the selected media ids; it listens both to each checkbox and to taps on the whole
     * cell.
     */
    static final class ImageAdapter
            extends BaseAdapter
            implements LoaderManager.LoaderCallbacks<Cursor>,
            View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {

        /**
         * Selection clause that skips rows whose file size is zero; sorting by descending _ID puts
         * the highest ids first.
         */
        private static final String SELECTION_NOT_EMPTY = MediaStore.Images.Media.SIZE + "!= 0";
        private static final String SORT_ORDER = MediaStore.Images.Media._ID + " DESC";
        /**
         * Limit enforced in onCheckedChanged, where a tenth tick is rejected.
         */
        private static final int MAX_SELECTION = 9;

        private final MultipleImageChooserActivity ctx;

        /**
         * Media _ID values of ticked images, kept sorted; getView re-derives every checkbox state
         * from this set, so selections survive view recycling.
         */
        private Set<Integer> selected = new TreeSet<>();
        private Cursor csImage;
        /**
         * Column positions are looked up once per delivered cursor in onLoadFinished and reused
         * for every row.
         */
        private int idIndex;
        private int orientationIndex;

        private LayoutInflater inflater;
        private DatabaseImageLoader imageLoader;

        public ImageAdapter(MultipleImageChooserActivity ctx, DatabaseImageLoader imageLoader) {
            super();
            this.ctx = ctx;

            inflater = LayoutInflater.from(ctx);
            this.imageLoader = imageLoader;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            if (null == item) {
                item = inflater.inflate(R.layout.item_checked_image, parent, false);

                // Child views are cached as tags on the cell so later binds skip findViewById;
                // listeners are attached once per inflated cell.
                item.setTag(R.id.image_view, item.findViewById(R.id.image_view));
                CheckBox selector = (CheckBox) item.findViewById(R.id.image_selector);
                selector.setOnCheckedChangeListener(this);
                item.setTag(R.id.image_selector, selector);
                item.setOnClickListener(this);
            }

            // Reached only after onLoadFinished, because getCount returns 0 until a cursor exists.
            csImage.moveToPosition(position);

            int id = csImage.getInt(idIndex);
            int orientation = csImage.getInt(orientationIndex);

            ImageView img = (ImageView) item.getTag(R.id.image_view);

            CheckBox selector = (CheckBox) item.getTag(R.id.image_selector);
            // The id tag is set before setChecked because setChecked fires onCheckedChanged, which
            // reads this tag. With a stale id, rebinding a recycled cell from a selected image A
            // to an unselected image B would remove A from the set. Since the new state matches
            // the set, the listener takes neither branch.
            selector.setTag(id);
            selector.setChecked(selected.contains(id));

            imageLoader.loadImage(id, img, orientation);

            return item;
        }

        /**
         * Returns the row's media _ID, or 0 while no cursor is loaded.
         */
        @Override public long getItemId(int position) {
            if (null == csImage) {
                return 0;
            } else {
                csImage.moveToPosition(position);
                return csImage.getInt(idIndex);
            }
        }

        @Override public Object getItem(int position) {
            throw new RuntimeException("Not implemented!");
        }

        @Override public int getCount() {
            return null == csImage ? 0 : csImage.getCount();
        }

        @Override public Loader<Cursor> onCreateLoader(
                int id,
                Bundle args) {
            if (id == LOAD_IMAGE) {
                return new CursorLoader(
                        ctx,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION},
                        SELECTION_NOT_EMPTY,
                        null, SORT_ORDER);
            } else {
                return null;
            }
        }

        @Override public void onLoadFinished(
                Loader<Cursor> loader,
                Cursor cursor) {
            // Ignores other loader ids; after storing the cursor it refreshes the grid and stops
            // the loader, so no further results are delivered until it is started again.
            if (loader.getId() == LOAD_IMAGE) {
                csImage = cursor;

                idIndex = csImage.getColumnIndex(MediaStore.Images.Media._ID);
                orientationIndex = csImage.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                notifyDataSetChanged();
                loader.stopLoading();
            }
        }

        @Override public void onLoaderReset(
                Loader<Cursor> loader) {
        }

        @Override
        @Instrumented
        public void onCheckedChanged(
                CompoundButton button,
                boolean isChecked) {
            VdsAgent.onCheckedChanged(this, button, isChecked);
            // The tag holds the media id set by getView; checking the set makes events whose state
            // already matches it do nothing.
            int id = (int) button.getTag();
            boolean added = selected.contains(id);

            if (isChecked && !added) {
                if (selected.size() == MAX_SELECTION) { // max limitation is 9
                    // Unchecking here re-enters this method with isChecked false. Because the id
                    // is not in the set, that nested call changes nothing, and the dialog then
                    // states the limit.
                    button.setChecked(false);

                    NemoPromptDialog.newInstance(ctx.getSupportFragmentManager(),
                            null, null,
                            ctx.getString(R.string.circle_album),
                            ctx.getString(R.string.upload_max_limitation,
                                    MAX_SELECTION), R.string.close, -1);
                } else {
                    selected.add(id);
                    ctx.onSelectItem(selected.size());
                }
            } else if (!isChecked && added) {
                selected.remove(id);
                ctx.onUnselectItem(selected.size());
            }
        }

        public Set<Integer> getSelected() {
            return selected;
        }

        @Override
        @Instrumented
        public void onClick(
                View view) {
            VdsAgent.onClick(this, view);
            // A tap anywhere on the cell toggles its checkbox, which goes through
            // onCheckedChanged, so the limit and badge logic apply the same way.
            CheckBox selector = (CheckBox) view.getTag(R.id.image_selector);
            selector.toggle();
        }
    }
}
