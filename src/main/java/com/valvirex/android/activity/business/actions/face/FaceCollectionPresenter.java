/*
 * Presenter for the face-photo screen. takePhoto asks the view for a camera frame, replaces any
 * earlier photo with a new UUID-named file in the face-info directory holding the transformed
 * frame, and shows it for upload. uploadPhoto reads that file back, builds a FaceImageInfo from
 * the user fetched over the AIDL service, and posts it through AccountRestApi. On success the
 * returned URL is stored in UserConfigPreference and shown; each caught failure hides the progress
 * hint and shows the failure hint. photoFile and photoName carry the current photo from takePhoto
 * to uploadPhoto, so a photo must be taken before uploading.
 */
package com.valvirex.android.activity.business.actions.face;

import app.service.IServiceAIDL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.os.RemoteException;

import com.valvirex.android.R;
import com.valvirex.android.account.AccountRestApi;
import com.valvirex.android.net.bean.FaceImageInfo;
import com.valvirex.android.preferences.ContactStatePreference;
import com.valvirex.android.preferences.UserConfigPreference;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.json.JsonUtils;
import com.google.gson.JsonObject;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.util.file.FileManager;
import com.jalrovik.util.file.FileUtils;
import com.jalrovik.util.image.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Response;

import retrofit2.HttpException;

public class FaceCollectionPresenter implements FaceCollectionContract.Presenter {

  private final static String TAG = "FaceCollectionPresenter";

  private IServiceAIDL aidl;
  private Context context;
  private FaceCollectionContract.View view;
  /**
   * Current photo on disk and its UUID name; set in the picture callback and read by uploadPhoto.
   */
  private File photoFile;
  private String photoName;

  /**
   * Set by start and only read back through isStarted; nothing in this class clears it.
   */
  private boolean isStarted = false;

  public FaceCollectionPresenter(Context context, FaceCollectionContract.View view) {
    this.view = view;
    // Keeps the application context so the presenter holds no reference to the activity; it is
    // used only for the photo directory and a string lookup.
    this.context = context.getApplicationContext();
  }

  @Override
  public void setAIDL(IServiceAIDL aidl) {
    this.aidl = aidl;
  }

  @Override
  public void start() {
    L.i(TAG, "presenter start");
    isStarted = true;
    view.showLayout();
  }

  @Override
  public boolean isStarted() {
    return isStarted;
  }

  @Override
  public void takePhoto(){
    L.i(TAG, "take photo!");
    view.takePicture((data, camera) -> {
      // Deletes the previous shot before choosing a new name, so a retake replaces the earlier
      // file instead of leaving it behind.
      if(photoName != null) {
        photoFile = new File(FileManager.getFaceInfoPhotoDir(context),photoName);
        if (photoFile.exists()) {
          photoFile.delete();
        }
      }
      photoName = UUID.randomUUID().toString();
      photoFile = new File(FileManager.getFaceInfoPhotoDir(context), photoName);
      // A failed createNewFile is only logged, and the save below still runs for the same path.
      if(!photoFile.exists()){
        try {
          photoFile.createNewFile();
        }catch (IOException e){
          e.printStackTrace();
        }
      }
      L.i(TAG, "take photo: call back");
      view.stopPreviewPicture();
      Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
      L.i(TAG, "take photo: start rotate");
      // The stored file holds the output of mirrorAndRotate with 270, not the raw camera bytes, so
      // the uploaded image is the transformed one.
      Bitmap bitmap1 = BitmapUtil.mirrorAndRotate(bitmap, 270 );
      L.i(TAG, "take photo: end rotate");
      BitmapUtil.saveToFile(bitmap1, photoFile);
      L.i(TAG, "take photo: save to file");
      view.showUploadPhotoLayout(photoFile.getAbsolutePath());
      L.i(TAG, "take photo: handle complete photo");
      bitmap.recycle();

    });
  }

  @Override
  public void retakePhoto() {
    view.showTakePhotoLayout();
    view.initCamera();
    view.startPreviewPicture();
  }

  @Override
  public void uploadPhoto() {
    // The photo is read into memory before any hint is shown; this needs photoFile from an earlier
    // takePhoto.
    byte[] data = FileUtils.File2byte(photoFile.getAbsolutePath());
    view.showUploadHint("", context.getString(R.string.face_image_upload_hint_message));
    try {
      // aidl must already be set through setAIDL; a RemoteException is reported as a failure.
      LoginResponse loginResponse = aidl.getLoginResponse();
      FaceImageInfo faceImageInfo = new FaceImageInfo();
      // The same user id keys the enterprise id and name lookups in ContactStatePreference and is
      // also sent as a string user id.
      long userID =  loginResponse.getUserProfile().getId();
      faceImageInfo.setEnterpriseId(ContactStatePreference.getInstance().getEnterpriseId(userID));
      faceImageInfo.setEnterpriseName(ContactStatePreference.getInstance().getEnterpriseName(userID));
      faceImageInfo.setUserId(String.valueOf(userID));
      faceImageInfo.setUserName(loginResponse.getUserProfile().getDisplayName());
      AccountRestApi.getInstance().uploadFaceImage(faceImageInfo, data, new DefaultHttpObserver<Response>("uploadFaceImage") {

        @Override
        public void onNext(Response t, boolean isFromCache) {
          String url = null;
          try {
            // The response body is parsed as JSON and its "url" field is read. If reading fails,
            // the failure hint is shown and nothing is stored.
            JsonObject jsonObject = JsonUtils.fromJson(t.body().string(), JsonObject.class);
            url = jsonObject.get("url").getAsString();
          }catch (IOException e){
            e.printStackTrace();
            view.hideUploadHint();
            view.showUploadFailureHint();
            return;
          }
          // The URL is saved to UserConfigPreference, then passed to showMyPhotoLayout after the
          // success hint.
          UserConfigPreference.getInstance().setFaceImageUrl(url);
          view.hideUploadHint();
          view.showUploadSuccessHint();
          view.showMyPhotoLayout(url);
        }

        @Override
        public void onHttpError(HttpException e, String message, boolean isFromCache) {
          // The base observer's handling runs first, then the progress hint is replaced by the
          // failure hint; onException below does the same.
          super.onHttpError(e, message, isFromCache);
          view.hideUploadHint();
          view.showUploadFailureHint();
        }

        @Override
        public void onException(Throwable e) {
          super.onException(e);
          view.hideUploadHint();
          view.showUploadFailureHint();
        }
      });
    }catch (RemoteException e){
      e.printStackTrace();
      view.hideUploadHint();
      view.showUploadFailureHint();
    }

  }
}
