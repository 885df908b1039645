/*
 * Shows the album of one device in CircleAlbumFragment and lets the user add pictures to it. A
 * share menu item asks for storage permission, then offers camera or gallery; the camera writes
 * into a fresh file in the external cache, the gallery opens MultipleImageChooserActivity.
 * onActivityResult tells the two apart by request code 1 or 2 and hands the image path or the
 * chosen int array to the AIDL service with the device id. The tmp field carries the camera file
 * from fromCamera to onActivityResult, and familyAlbum supplies the device id for both uploads.
 */
package com.valvirex.android.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.fragment.CircleAlbumFragment;
import com.valvirex.android.rest.model.FamilyAlbum;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.PopupUpSelect;
import com.jalrovik.util.file.FileUtils;
import app.service.IServiceAIDL;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class CircleAlbumActivity extends BaseActivity {
    private static final String FRAGMENT_TAG = "CircleAlbumFragment";
    private File tmp;
    private FamilyAlbum familyAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton(true);

        setContentView(R.layout.activity_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Intent intent = getIntent();
        // The Intent must carry a FamilyAlbum, since its device id and display name are read
        // straight away.
        familyAlbum = (FamilyAlbum) intent.getParcelableExtra("CircleAlbumListProxyFragment.DATA");

        CircleAlbumFragment fragment = new CircleAlbumFragment();

        Bundle bundle = new Bundle(1);
        bundle.putLong("CircleAlbumFragment.nemoId", familyAlbum.getDeviceId());
        bundle.putString("CircleAlbumFragment.circleName", familyAlbum.getDeviceDisplayName());
        fragment.setArguments(bundle);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // Added only when no fragment with this tag exists, so a restored activity does not add a
        // second copy.
        if (null == fragmentByTag) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment, FRAGMENT_TAG).commit();
        }
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(familyAlbum.getDeviceDisplayName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title = "";
        if (item.getTitle() !=null){
            title = item.getTitle().toString();
            // The menu item has no id, so it is recognised by its title text, compared ignoring
            // case.
            if (title.equalsIgnoreCase(getString(R.string.capture_share))){
                PermissionUtils.requestExternalStoragePermission(this).subscribe(aBoolean -> {
                    if (aBoolean){
                        popUpSelcetPicture();
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is added here and again in onPrepareOptionsMenu, which clears the menu
        // first so it holds one share item each time.
        menu.add(R.string.capture_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        return onCreateOptionsMenu(menu);
    }

    private void popUpSelcetPicture() {
        String[] listItems = new String[] {
                getResources().getString(R.string.from_camera) + "::1",
                getResources().getString(R.string.from_local_gallery) + "::2" };
        // The index values tested below, 1 and 2, match the suffixes on the two item strings.
        PopupUpSelect popupUpMenu = new PopupUpSelect(this, listItems, index -> {
            if(index == 1){
                // The camera path asks for storage permission again before fromCamera; the gallery
                // path goes straight to the chooser.
                PermissionUtils.requestExternalStoragePermission(this).subscribe(aBoolean -> {
                    if (aBoolean) {
                        fromCamera();
                    }
                });
            }else if(index == 2){
                fromGallery();
            }}, null);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery returns here with no upload.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        final IServiceAIDL aidlService;
        switch (requestCode) {
            case 1:
                aidlService = getAIDLService();
                // tmp is null when no camera file was ever prepared, and then nothing is uploaded.
                if (tmp == null) {
                    break;
                }
                try {
                    aidlService.uploadOneImage(familyAlbum.getDeviceId(),tmp.getAbsolutePath());
                }catch (RemoteException e){

                }

                break;
            case 2:
                // For request code 2 the chooser's result Intent carries the picked images as an
                // int array, passed on unchanged.
                int[] ints = data.getIntArrayExtra("MultipleImageChooserActivity.DATA");
                try {
                    getAIDLService().uploadImages(familyAlbum.getDeviceId(), ints);
                }catch (RemoteException e){

                }
                break;
            default:
                break;
        }
    }

    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void fromGallery() {
        startActivityForResult(new Intent(this, MultipleImageChooserActivity.class),2);
    }

    /**
     * With external storage mounted, tmp becomes an empty file with a random UUID name and its Uri
     * goes into EXTRA_OUTPUT so the camera writes the full image there; otherwise tmp is not
     * assigned and the intent has no output Uri.
     */
    private void fromCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (hasSdcard()) {
            //Original Image
            tmp = new File(getExternalCacheDir(), UUID.randomUUID().toString());
            // Any file already at the random name is deleted so createNewFile starts from an empty
            // file.
            if (tmp.exists()) {
                tmp.delete();
            }
            try {
                tmp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Uri mImageCaptureUri = FileUtils.getFileUri(this, tmp);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        }
        startActivityForResult(intent, 1);
    }
}
