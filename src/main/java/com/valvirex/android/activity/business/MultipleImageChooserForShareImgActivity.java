/*
 * Lets the user tick up to nine images in a MediaStore grid and then either preview them or send
 * them on to CallActivity. The grid, loader callbacks, selection set and badge work as in the
 * plain chooser. In addition, the send and preview labels are recoloured when the selection
 * becomes non-empty or empty. Both buttons first ask isInCall and just finish when it is false.
 * Otherwise they query MediaStore for the selected rows, build ImageParams with dimensions
 * recovered from EXIF or the bitmap header when missing, and start ContentImageViewerActivity or
 * CallActivity. While in a call, back and up return to CallActivity with a cancel flag.
 */
package com.valvirex.android.activity.business;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.log.L;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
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
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.business.ImageParams;
import com.valvirex.android.business.po.ContentImageParams;
import com.valvirex.android.utils.DatabaseImageLoader;
import com.valvirex.android.view.BadgeView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class MultipleImageChooserForShareImgActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MultipleImageChooserForShareImgActivity.class.getSimpleName();

    public static final String DATA = "MultipleImageChooserActivity.DATA";

    private static final int LOAD_IMAGE = 0;

    private ImageAdapter adapter;
    private DatabaseImageLoader imageLoader;
    private BadgeView badgeView;

    /**
     * Both labels are recoloured together by setBtnStyle; btnSend also carries the badge.
     */
    private TextView previewBtn;
    private TextView btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_mul_img_chooser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        previewBtn = (TextView) findViewById(R.id.preview);
        btnSend = (TextView) findViewById(R.id.send);
        imageLoader = new DatabaseImageLoader(getApplicationContext());

        adapter = new ImageAdapter(this, imageLoader);
        // The adapter serves as the loader callbacks; the grid shows nothing until onLoadFinished
        // delivers the cursor.
        getLoaderManager().initLoader(LOAD_IMAGE, null, adapter);
        GridView grdImages = (GridView) findViewById(R.id.gridview);
        grdImages.setAdapter(adapter);

        btnSend.setOnClickListener(this);

        badgeView = new BadgeView(this, btnSend, true);
        badgeView.setBadgePosition(8);
        badgeView.hide();

        // Preview: when not in a call it only closes, and with nothing selected it stays open,
        // which also keeps joinArray from producing an empty IN list. Otherwise the viewer opens
        // only if the query returned rows, and this screen closes either way.
        previewBtn.setOnClickListener(view -> {
            if (!isInCall()) {
                finish();
                return;
            }
            Set<Integer> selects = adapter.getSelected();
            if(selects.isEmpty()){
                return;
            }
            int[] selectImages = new int[selects.size()];

            int i = 0;
            for (int id : selects) {
                selectImages[i++] = id;
            }
            L.i(String.format("selected preview images: %s", Arrays.toString(selectImages)));
            ArrayList<ContentImageParams> list = getImagesFromMediaStore(selectImages);
            if (list != null && list.size() > 0) {
                Intent intent = new Intent(this, ContentImageViewerActivity.class);
                // Rows are passed as ContentImageParams under the viewer's extra key.
                intent.putParcelableArrayListExtra("ImageViewerActivity.DATA", list);
                startActivity(intent);
            }
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the loader that the adapter also uses for thumbnails.
        imageLoader.close();
        super.onDestroy();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.send) {
            // Same guards as preview: close when not in a call, and ignore the tap when nothing is
            // ticked.
            if (!isInCall()) {
                finish();
                return;
            }
            Set<Integer> selects = adapter.getSelected();
            if(selects.isEmpty()){
                return;
            }
            // Copying from the TreeSet gives ascending ids, e.g. ticking 42 then 17 yields [17,
            // 42].
            int[] selectImages = new int[selects.size()];

            int i = 0;
            for (int id : selects) {
                selectImages[i++] = id;
            }

            L.i(String.format("selected send images: %s", Arrays.toString(selectImages)));

            ArrayList<ContentImageParams> list = getImagesFromMediaStore(selectImages);
            // Each ContentImageParams is unwrapped to its ImageParams, and that list goes to
            // CallActivity along with an index of 0.
            ArrayList<ImageParams> sendList = new ArrayList<ImageParams>();
            for(ContentImageParams contentImageParams: list){
                sendList.add(contentImageParams.getImageParams());
            }
            Intent intent = new Intent(this, CallActivity.class);
            intent.putParcelableArrayListExtra("ContentSendImages.DATA", sendList);
            intent.putExtra("ContentSendImages.INDEX", 0);

            startActivity(intent);
            finish();
        }
    }

    /**
     * Looks up path, size, orientation and MIME type for the given media ids in one query, using
     * the selection "_id in (...)" built by joinArray; each returned row becomes one
     * ContentImageParams. Callers pass a non-empty array, since an empty one would give "in ()".
     */
    private ArrayList<ContentImageParams> getImagesFromMediaStore(int[] imageIds) {
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT,
                        MediaStore.Images.ImageColumns.ORIENTATION,//方倾旋转角度
                        MediaStore.Images.ImageColumns.DATA, //存储路径
                        MediaStore.Images.ImageColumns.MIME_TYPE //JPEG，PNG，GIF
                },MediaStore.Images.Media._ID + " in (" + joinArray(imageIds,',') + ")", null);

        // Column positions are read once before iterating; the finally block closes the cursor
        // even if a row fails.
        int indexData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        int indexWidth = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
        int indexHeight = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
        int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
        int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);

        // Initial capacity equals the row count; ids with no matching row produce no entry.
        ArrayList<ContentImageParams> list = new ArrayList<ContentImageParams>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(indexData);

                int width = cursor.getInt(indexWidth);
                int height = cursor.getInt(indexHeight);
                int orientation = cursor.getInt(orientationIndex);
                String mimeType = cursor.getString(mimeTypeIndex);

                // When MediaStore holds a zero width or height, EXIF image width and length are
                // tried first. If either is still zero, the file header is decoded; e.g. a row
                // with width 0 and no EXIF size falls through to BitmapFactory.
                if (width == 0 || height == 0) {
                    try {
                        ExifInterface exif = new ExifInterface(filePath);
                        width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                        height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    } catch (IOException e) {
                        // A failed EXIF read is only logged; width and height keep their zero
                        // values, so the bitmap fallback below runs.
                        L.e("read file exif failed");
                    }
                    if (width == 0 || height == 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds makes decodeFile read only the header, filling
                        // outWidth, outHeight and outMimeType without allocating pixels. Only on
                        // this path does the header's MIME type replace the MediaStore one.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);
                        width = options.outWidth;
                        height = options.outHeight;
                        mimeType = options.outMimeType;
                    }
                }

                ImageParams imageInfo = new ImageParams(width, height, filePath, orientation, mimeType);
                list.add(new ContentImageParams(imageInfo,true));
            }
        } finally {
            cursor.close();
        }
        return list;
    }


    /**
     * Joins the ints with the separator and no trailing separator: {12, 7, 3} with ',' gives
     * "12,7,3", and an empty array gives "".
     */
    private static String joinArray(int[] array,char separator){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0;i<array.length;i++){
            stringBuilder.append(array[i]);
            if(i != array.length-1){
                stringBuilder.append(separator);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        int itemId = item.getItemId();
        // The up arrow takes the same route as the back key, so both return to the call screen
        // with the cancel flag when a call is active.
        if (itemId == android.R.id.home) {
            back();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }

        VdsAgent.handleClickResult(new Boolean(false));
        return false;
    }

    /**
     * Overridden so the back key goes through back() instead of only finishing.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Outside a call, including when isInCall reports false after a RemoteException, this just
     * closes. Inside a call it reopens CallActivity with content_share_cancell_flag set to true
     * before finishing.
     */
    private void back(){
        if(!isInCall()){
            finish();
            return;
        }
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra("content_share_cancell_flag", true);
        startActivity(intent);
        finish();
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
     * Blue when at least one image is ticked, grey otherwise; called only on the 0-to-1 and 1-to-0
     * changes from onSelectItem and onUnselectItem.
     */
    private void setBtnStyle(boolean enable){
        if(enable){
            btnSend.setTextColor(getResources().getColor(R.color.jalrovik_main_blue));
            previewBtn.setTextColor(getResources().getColor(R.color.jalrovik_main_blue));
        }else {
            btnSend.setTextColor(getResources().getColor(R.color.nemo_gray_actionbar_pressed));
            previewBtn.setTextColor(getResources().getColor(R.color.nemo_gray_actionbar_pressed));
        }
    }

    /**
     * Called by the adapter with the new set size after an add: at 1 the buttons turn blue and the
     * badge appears, and larger counts only increment the badge.
     */
    public void onSelectItem(int count) {
        badgeView.increment(1);
        if (count == 1) {
            setBtnStyle(true);
            badgeView.show(true);
        }
    }

    /**
     * Called after a removal: at 0 the buttons turn grey and the badge hides.
     */
    public void onUnselectItem(int count) {
        badgeView.decrement(1);
        if (count == 0) {
            setBtnStyle(false);
            badgeView.hide(true);
        }
    }

    /**
     * Same adapter as in the plain chooser, bound to this activity so that selection changes reach
     * its badge and button styling; only the limit dialog's texts differ.
     */
    static final class ImageAdapter
            extends BaseAdapter
            implements LoaderManager.LoaderCallbacks<Cursor>,
            View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {

        /**
         * Excludes zero-size files; results are sorted by descending _ID.
         */
        private static final String SELECTION_NOT_EMPTY = MediaStore.Images.Media.SIZE + "!= 0";
        private static final String SORT_ORDER = MediaStore.Images.Media._ID + " DESC";
        private static final int MAX_SELECTION = 9;

        private final MultipleImageChooserForShareImgActivity ctx;

        /**
         * Sorted media ids of ticked images; the activity reads this set through getSelected when
         * previewing or sending.
         */
        private Set<Integer> selected = new TreeSet<>();
        private Cursor csImage;
        private int idIndex;
        private int orientationIndex;

        private LayoutInflater inflater;
        private DatabaseImageLoader imageLoader;

        public ImageAdapter(MultipleImageChooserForShareImgActivity ctx, DatabaseImageLoader imageLoader) {
            super();
            this.ctx = ctx;

            inflater = LayoutInflater.from(ctx);
            this.imageLoader = imageLoader;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            if (null == item) {
                item = inflater.inflate(R.layout.item_checked_image, parent, false);

                // Child views are cached as tags and listeners attached once, only for freshly
                // inflated cells; recycled cells reuse them.
                item.setTag(R.id.image_view, item.findViewById(R.id.image_view));
                CheckBox selector = (CheckBox) item.findViewById(R.id.image_selector);
                selector.setOnCheckedChangeListener(this);
                item.setTag(R.id.image_selector, selector);
                item.setOnClickListener(this);
            }

            // Reached only after onLoadFinished, because getCount is 0 until a cursor exists.
            csImage.moveToPosition(position);

            int id = csImage.getInt(idIndex);
            int orientation = csImage.getInt(orientationIndex);

            ImageView img = (ImageView) item.getTag(R.id.image_view);

            CheckBox selector = (CheckBox) item.getTag(R.id.image_selector);
            // The tag is set before setChecked because setChecked fires onCheckedChanged, which
            // reads this tag; a stale id would drop the previous image from the set when a
            // recycled cell is rebound.
            selector.setTag(id);
            selector.setChecked(selected.contains(id));

            imageLoader.loadImage(id, img, orientation);

            return item;
        }

        /**
         * Media _ID of the row, or 0 before the cursor arrives.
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
                // The projection holds only _ID and ORIENTATION, which is all getView reads; any
                // other loader id gets null.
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
            // After storing the cursor and its column positions, the grid is refreshed and the
            // loader stopped, so it delivers no more results until started again.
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
            // getView stores the media id as the tag; checking the set makes events whose state
            // already matches it do nothing.
            int id = (int) button.getTag();
            boolean added = selected.contains(id);

            if (isChecked && !added) {
                if (selected.size() == MAX_SELECTION) { // max limitation is 9
                    // Rejects a tenth tick. The unchecking re-enters this method, where the id is
                    // absent, so nothing changes; a prompt then states the limit.
                    button.setChecked(false);

                    NemoPromptDialog.newInstance(ctx.getSupportFragmentManager(),
                            null, null,
                            ctx.getString(R.string.button_share_image),
                            ctx.getString(R.string.share_images_max_limitation,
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
            // A tap on the cell toggles its checkbox, so the same limit and badge logic applies.
            CheckBox selector = (CheckBox) view.getTag(R.id.image_selector);
            selector.toggle();
        }
    }

    /**
     * Asks the service from getAIDLService whether a call is active; a RemoteException is printed
     * and treated as not in a call.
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
