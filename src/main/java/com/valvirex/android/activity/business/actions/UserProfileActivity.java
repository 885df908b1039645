/*
 * Lets the logged-in user change their profile picture and display name through the remote
 * service, and opens the QR code card and face collection screens. A picture change runs the
 * camera or the gallery, then CommonUtils.cropJpeg, then an upload of the cropped JPEG bytes. A
 * name change goes through an input dialog. Both requests go over the AIDL service behind a
 * progress dialog, and onMessage closes that dialog when the matching response arrives and reloads
 * the user on success. User data is first read in onViewAndServiceReady, once getAIDLService can
 * be used.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.face.FaceCollectionActivity;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.preferences.UserConfigPreference;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.shared.Msg;
import com.jalrovik.util.file.FileUtils;
import com.jalrovik.util.image.BitmapUtil;

import java.io.File;

/**
 * The logged-in user's own profile: change the picture (cropped, then uploaded) and the display
 * name, open the QR code card, and collect the face where that is enabled.
 */
public class UserProfileActivity extends BaseMobileActivity {

    /**
     * The camera writes to this single file in the external storage root, so each capture reuses
     * it.
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    private ImageView profilePicture;
    private TextView profileName;
    private TextView profilePhone;
    private DialogFragment inputDialog;
    /**
     * Set only when the camera is opened; the camera result and the crop result both read it, and
     * the crop branch deletes the file but keeps the reference.
     */
    private File tempPhotoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        profilePicture = (ImageView) findViewById(R.id.user_profile_picture);
        profileName = (TextView) findViewById(R.id.user_profile_name);
        profilePhone = (TextView) findViewById(R.id.user_profile_phone);
        profilePicture.setOnClickListener(v -> selectCapture());
        profileName.setOnClickListener(v -> showNameDialog());
        findViewById(R.id.user_profile_qrcode).setOnClickListener(
                v -> startActivity(new Intent(this, UserProfileQRCodeActivity.class)));
        // Face collection is offered where the enterprise turned it on; it shows the face taken before.
        findViewById(R.id.user_profile_face).setVisibility(
                CustomizationPreference.getInstance().isSetFaceInfoEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.user_profile_face).setOnClickListener(v -> startActivity(new Intent(this, FaceCollectionActivity.class)
                .putExtra(FaceCollectionActivity.KEY_FACE_IMAGE_URL, UserConfigPreference.getInstance().getFaceImageUrl())));
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // Loading waits for this callback because loadUserInfo calls getAIDLService.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // A RemoteException leaves user null, and the views then keep whatever they already
        // showed.
        UserProfile user = null;
        try {
            user = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (user != null) {
            profileName.setText(user.getDisplayName());
            profilePhone.setText(user.getCellPhone());
            // The placeholder drawable is shown in the view while the picture loads.
            ImageLoader.getInstance().loadWithPlaceholder(user.getProfilePicture(), profilePicture,
                    R.drawable.ic_contact_detail_user_capture);
        }
    }

    private void showNameDialog() {
        // The dialog is stored in inputDialog so the callback can dismiss it; an empty name leaves
        // it open and only shows the hint toast. The current name is passed in as the prefilled
        // text.
        inputDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), name -> {
            if (TextUtils.isEmpty(name)) {
                AlertUtil.toastText(R.string.user_profile_new_name);
            } else {
                inputDialog.dismiss();
                // The progress dialog stays up until onMessage receives the name response, or
                // until the call throws and the catch below hides it.
                popupDialog(R.string.loading);
                try {
                    getAIDLService().updateDisplayName(name);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    hideDialog();
                    AlertUtil.alertNoNetwork();
                }
            }
        }, profileName.getText().toString(), R.string.user_profile_change_name, R.string.user_profile_new_name, 1, 20);
    }

    private void selectCapture() {
        // The callback below treats index 1 as the camera and 2 as the gallery, matching the order
        // and suffixes of these entries.
        String[] modes = new String[]{
                getResources().getString(R.string.from_camera) + "::1",
                getResources().getString(R.string.from_local_gallery) + "::2"
        };
        new PopupUpSelect(this, modes, index -> {
            if (index == 1) {
                // The camera opens only after the permission is granted; a denial does nothing.
                PermissionUtils.requestCameraPermission(this).subscribe(granted -> {
                    if (granted) {
                        openCamera();
                    }
                });
            } else if (index == 2) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                startActivityForResult(i, CommonUtils.PHOTO_REQUEST_GALLERY);
            }
        }, null);
    }

    private void openCamera() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture goes to a fixed file so onActivityResult can find it again;
        // FileUtils.getFileUri builds the URI the camera app writes to.
        tempPhotoFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        i.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, tempPhotoFile));
        startActivityForResult(i, CommonUtils.PHOTO_REQUEST_CAREMA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CommonUtils.PHOTO_REQUEST_GALLERY) {
            // The picked image URI comes back in the result data; with no data or no URI nothing
            // is cropped.
            Uri uri = data != null ? data.getData() : null;
            if (uri != null) {
                CommonUtils.cropJpeg(this, uri, "type_gallery");
            }
        } else if (requestCode == CommonUtils.PHOTO_REQUEST_CAREMA) {
            // The captured image is in the temp file rather than in the result data, so the crop
            // reads the file, and only after RESULT_OK.
            if (resultCode == RESULT_OK && tempPhotoFile != null) {
                CommonUtils.cropJpeg(this, FileUtils.getFileUri(this, tempPhotoFile), "type_camera");
            }
        } else if (requestCode == CommonUtils.PHOTO_REQUEST_CUT) {
            // The crop screen returns the cropped bitmap in "data"; the upload answers with 4068.
            Bitmap photo = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            // A missing bitmap, or one that BitmapUtil.toByteArray turns into null, skips the
            // upload, but the temp file is still deleted below.
            byte[] jpeg = photo != null ? BitmapUtil.toByteArray(photo) : null;
            if (jpeg != null) {
                popupDialog(R.string.uploading);
                try {
                    getAIDLService().uploadProfilePicture(jpeg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    hideDialog();
                    AlertUtil.alertNoNetwork();
                }
            }
            // The camera file is removed once the crop result is handled, whether or not the
            // upload started.
            if (tempPhotoFile != null) {
                tempPhotoFile.delete();
            }
        }
        // Super runs last, so the base activity also sees every result, including those handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onMessage(Message msg) {
        // 4067 answers a name change and 4068 a picture upload.
        if (msg.what == Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE || msg.what == Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE) {
            hideDialog();
            // Both responses are handled the same way: an arg1 of 200 reloads name, phone and
            // picture from the service, and any other value shows the network alert.
            if (msg.arg1 == 200) {
                loadUserInfo();
            } else {
                AlertUtil.alertNoNetwork();
            }
        }
    }
}
