/*
 * Defines the contract between the face-photo screen and its presenter. The View side drives the
 * camera and switches between the take, upload and my-photo layouts and the upload hints. The
 * Presenter side reacts to take, retake and upload actions.
 */
package com.valvirex.android.activity.business.actions.face;

import android.hardware.Camera;

import app.service.IServiceAIDL;

import com.valvirex.android.activity.base.PresenterView;
import com.valvirex.android.activity.base.Startable;

public interface FaceCollectionContract {

    interface View extends PresenterView<Presenter>{

        void initCamera();

        void startPreviewPicture();

        void takePicture(Camera.PictureCallback callback);

        void stopPreviewPicture();

        void showTakePhotoLayout();

        void showUploadPhotoLayout(String localPhotoFilePath);

        void showUploadHint(String title, String message);

        void hideUploadHint();

        void showUploadSuccessHint();

        void showUploadFailureHint();

        void showMyPhotoLayout(String imageUrl);

        void showLayout();
    }

    interface Presenter extends Startable{

        void takePhoto();

        void uploadPhoto();

        void retakePhoto();

        /**
         * Supplies the service binding that the presenter uses to read the logged-in user when
         * uploading.
         */
        void setAIDL(IServiceAIDL aidl);

        boolean isStarted();
    }

}
