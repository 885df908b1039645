/*
 * Runs a face-photo screen that either shows a stored face image, whose URL comes from an intent
 * extra, or opens a camera for a new shot, handing take, retake and upload to a presenter built
 * with this activity as its view. onCreate creates the presenter and binds the views, then starts
 * the presenter; showLayout chooses between the stored-photo layout and the camera layout. Each
 * camera button first requests the camera permission. initCamera opens and configures the camera
 * and registers a surface callback that restarts the preview, and stopPreviewPicture releases it.
 * The flags isCameraInit, reopenCamera and isTakedPhoto carry camera state across clicks and
 * across onStop/onStart, where onStop releases the camera and onStart reopens it while the camera
 * layout is visible.
 */
package com.valvirex.android.activity.business.actions.face;

import android.Manifest;
import android.app.ProgressDialog;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.utils.NemoAlertDialog;
import com.valvirex.android.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.net.util.StringUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class FaceCollectionActivity extends BaseMobileActivity implements FaceCollectionContract.View {

    private static final String TAG = "FaceCollectionActivity";
    private Camera camera;
    /**
     * Created in initData before initView, so every click handler below can call it without a null
     * check.
     */
    private FaceCollectionContract.Presenter presenter;
    //是否初始化了相机
    private boolean isCameraInit = false;
    private RelativeLayout takePhotoLayout;
    private View surfaceBg;
    private RelativeLayout myPhotoLayout;
    private RelativeLayout uploadPhotoLayout;
    private SurfaceView previewSv;
    private ImageView takePhotoCloseIv;
    private ImageView uploadPhotoCloseIv;
    private ImageView uploadPhotoImageIv;
    private ImageView myPhotoIv;
    private ProgressDialog dialog;
    /**
     * Set when a preview is started and cleared when it is stopped or the camera is released.
     */
    private boolean isInPreview = false;
    //onStop释放相机后，onStart是否需要重新打开
    private boolean reopenCamera = false;
    /**
     * Null or empty means no stored photo, so the camera layout is shown and close buttons finish
     * the activity. showMyPhotoLayout overwrites it, so later closes return to the newest photo.
     */
    private String faceImageUrl;
    public static final String KEY_FACE_IMAGE_URL = "faceImageUrl";
    //控制是否拍完一次照片后，不让其马上继续拍照
    private boolean isTakedPhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_info);
        // Order matters: initData creates the presenter the click handlers use, and initView binds
        // the views before presenter.start runs.
        initData();
        initView();
        presenter.start();
    }

    private void showNoPermissionHint(){
        NemoAlertDialog.newInstance(getSupportFragmentManager(),
                getResources().getString(R.string.camera_disabled),
                R.string.dialog_alert_Known);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // The presenter gets the service here once it is ready. showLayout also hands it over on a
        // permission grant, so the presenter can receive it on either path.
        super.onViewAndServiceReady(service);
        if (presenter != null) {
            presenter.setAIDL(service);
        }
    }

    private void initData() {
        presenter = new FaceCollectionPresenter(this, this);
        faceImageUrl = getIntent().getStringExtra(KEY_FACE_IMAGE_URL);
    }

    /**
     * The background and the preview surface are kept mutually exclusive: exactly one of them is
     * visible after either helper runs.
     */
    private void showPreviewBg(){
        surfaceBg.setVisibility(View.VISIBLE);
        previewSv.setVisibility(View.GONE);
    }

    private void showPreviewSv(){
        surfaceBg.setVisibility(View.GONE);
        previewSv.setVisibility(View.VISIBLE);
    }

    /**
     * init view
     */
    private void initView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        takePhotoCloseIv = (ImageView) findViewById(R.id.take_photo_close_iv);
        takePhotoLayout = (RelativeLayout) findViewById(R.id.take_photo_layout);
        uploadPhotoLayout = (RelativeLayout) findViewById(R.id.upload_photo_layout);
        uploadPhotoCloseIv = (ImageView) findViewById(R.id.upload_photo_close_iv);
        uploadPhotoImageIv = (ImageView) findViewById(R.id.upload_photo_image);
        myPhotoLayout = (RelativeLayout) findViewById(R.id.my_photo_layout);
        myPhotoIv = (ImageView) findViewById(R.id.my_photo_iv);
        previewSv = (SurfaceView) findViewById(R.id.preview_sv);
        surfaceBg = findViewById(R.id.surface_bg);
        // Height is the screen width scaled to a portrait 16:9 shape with integer math, e.g. 1080
        // * 16 / 9 = 1920. The same LayoutParams object sizes both the preview and the upload
        // image, so the captured photo is shown at the preview's size.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = width * 16 / 9;
        L.i(TAG, "init width:" + width + ", height:" + height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        previewSv.setLayoutParams(lp);
        uploadPhotoImageIv.setLayoutParams(lp);
        findViewById(R.id.retake_photo_btn).setOnClickListener(v -> {
            // On a grant the camera is reopened only if it was released, the shutter lock is
            // cleared and the presenter resets for a new shot. On a denial the plain background
            // and the no-permission dialog replace the preview.
            new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                if (aBoolean) {
                    if (!isCameraInit) {
                        initCamera();
                    }
                    isTakedPhoto = false;

                    showPreviewSv();

                    presenter.retakePhoto();
                } else {
                    showPreviewBg();
                    showNoPermissionHint();
                }

            });
        });
        findViewById(R.id.take_photo_iv).setOnClickListener(v -> {
            // isTakedPhoto blocks repeated shots. It is cleared again by retake, upload, either
            // close button, or a failed autofocus in takePicture.
            if (isTakedPhoto) {
                return;
            }
            L.i(TAG, "start take photo!");
            RxPermissions rxPermissions = new RxPermissions(this);
            // Read before the request, so it reflects the permission state at tap time: if the
            // grant only happens in this request's dialog, presenter.takePhoto is not called and
            // the user must tap again.
            boolean hasPermission = rxPermissions.isGranted(Manifest.permission.CAMERA);
            rxPermissions.request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                    if (aBoolean) {
                        // When the camera had to be opened first, the shutter stays unlocked.
                        // Otherwise this shot locks it until one of the resets above.
                        if (!isCameraInit) {
                            initCamera();
                            isTakedPhoto = false;

                        } else {
                            isTakedPhoto = true;
                        }
                        showPreviewSv();
                        if (hasPermission) {
                            presenter.takePhoto();
                        }
                    } else {
                        showPreviewBg();
                        showNoPermissionHint();
                    }
                });
        });
        findViewById(R.id.upload_photo_camera).setOnClickListener(v -> {
            RxPermissions rxPermissions = new RxPermissions(this);
            boolean hasPermission = rxPermissions.isGranted(Manifest.permission.CAMERA);
            // Same flow as retake, except presenter.retakePhoto runs only when the permission was
            // already held before this tap.
            rxPermissions.request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                if (aBoolean) {
                    if (!isCameraInit) {
                        initCamera();
                    }
                    isTakedPhoto = false;
                    showPreviewSv();
                    if (hasPermission) {
                        presenter.retakePhoto();
                    }
                } else {
                    showPreviewBg();
                    showNoPermissionHint();
                }
                });
        });
        findViewById(R.id.upload_photo_upload).setOnClickListener(v -> {
            // Unlocks the shutter before handing off to the presenter, so a shot is possible again
            // after the upload.
            isTakedPhoto = false;
            presenter.uploadPhoto();
        });
        takePhotoCloseIv.setOnClickListener(v -> {
            isTakedPhoto = false;
            // Releases the camera before leaving the camera layout. With no stored URL the screen
            // closes; otherwise it returns to the stored photo.
            stopPreviewPicture();
            if (StringUtils.isEmpty(faceImageUrl)) {
                finish();
            } else {
                showMyPhotoLayout(faceImageUrl);
            }
        });
        uploadPhotoCloseIv.setOnClickListener(v -> {
            // Unlike the take-photo close, this path does not release the camera.
            isTakedPhoto = false;
            if (StringUtils.isEmpty(faceImageUrl)) {
                finish();
            } else {
                showMyPhotoLayout(faceImageUrl);
            }
        });
    }

    @Override
    public void showLayout() {
        L.i(TAG, "show Layout");
        // With no stored photo, the background stays visible until the permission result arrives.
        // A grant passes the service on if it is already available, opens the camera, shows the
        // surface and starts the preview.
        if (StringUtils.isEmpty(faceImageUrl)) {
            showTakePhotoLayout();
            previewSv.setVisibility(View.GONE);
            surfaceBg.setVisibility(View.VISIBLE);
            new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                if (aBoolean) {
                    if (getAIDLService() != null) {
                        presenter.setAIDL(getAIDLService());
                    }
                    initCamera();
                    showPreviewSv();
                    startPreviewPicture();
                } else {
                    showNoPermissionHint();
                }
            });

        } else {
            showMyPhotoLayout(faceImageUrl);
        }
    }

    @Override
    public void initCamera() {
        // Set before opening the camera, and a camera is opened only when none is held, so
        // repeated calls reuse the current one. stopPreviewPicture resets both.
        isCameraInit = true;

        if (null == camera) {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        // Uses the same 16:9 target as initView, so the chosen camera sizes match the view's
        // shape.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = width * 16 / 9;
        L.i(TAG, "initCamera width = " + width + ", height = "+height);
        setCameraParams(camera, width, height);

        SurfaceHolder.Callback2 callback2 = new SurfaceHolder.Callback2() {
            @Override
            public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                L.i(TAG, "surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                // The running preview is stopped before startPreviewPicture binds the changed
                // surface and starts it again.
                if(null != camera) {
                    camera.stopPreview();
                    isInPreview = false;
                }
                startPreviewPicture();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                L.i(TAG, "surfaceDestroyed");
            }
        };
        previewSv.getHolder().addCallback(callback2);
    }

    @Override
    public void showTakePhotoLayout() {
        takePhotoLayout.setVisibility(View.VISIBLE);
        uploadPhotoLayout.setVisibility(View.GONE);
        myPhotoLayout.setVisibility(View.GONE);
        myPhotoIv.setImageDrawable(null);
    }

    @Override
    public void showMyPhotoLayout(String url) {
        // Storing the URL makes later close buttons come back to this photo.
        faceImageUrl = url;
        takePhotoLayout.setVisibility(View.GONE);
        uploadPhotoLayout.setVisibility(View.GONE);
        myPhotoLayout.setVisibility(View.VISIBLE);
        myPhotoIv.setImageDrawable(null);
        // Cancels any earlier load into this view, so a slow previous request cannot replace the
        // new image.
        Glide.with(this).clear(myPhotoIv);
        L.i(TAG, "start loader image!");
        Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        L.i(TAG, "loader onLoadFailed:" + (e != null ? e.getMessage() : e));
                        // Both listener methods return false, so Glide still applies its own
                        // handling: it sets the drawable on success and runs its default error
                        // path on failure. The listeners only log.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        L.i(TAG, "loader success!!!");
                        return false;
                    }
                })
                .into(myPhotoIv);
    }

    @Override
    public void showUploadPhotoLayout(String url) {
        takePhotoLayout.setVisibility(View.GONE);
        uploadPhotoLayout.setVisibility(View.VISIBLE);
        myPhotoLayout.setVisibility(View.GONE);
        L.i(TAG, "upload image size, width:" + uploadPhotoImageIv.getWidth() + ",height:" + uploadPhotoImageIv.getHeight());
        // AUTOMATIC lets Glide choose which form of the image to cache on disk.
        Glide.with(this)
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(uploadPhotoImageIv);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the camera only while the take-photo layout is visible. reopenCamera is true
        // only after onStop released a camera, and it is reset afterwards so a later onStart
        // without a stop won't reopen. startPreviewPicture does nothing while no camera is held.
        if (takePhotoLayout != null && takePhotoLayout.getVisibility() == View.VISIBLE) {
            if (reopenCamera) {
                initCamera();
            }
            startPreviewPicture();

        }
        reopenCamera = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the camera. onStart reopens it and restarts the preview when the
        // take-photo layout is showing.
        if(camera != null) {
            // Set only when a camera was actually held, so onStart never opens a camera the user
            // had not started.
            reopenCamera = true;
            stopPreviewPicture();
        }
    }

    @Override
    public void startPreviewPicture() {
        if (camera != null) {
            try {
                // Binds the preview to the surface holder and rotates it 90 degrees clockwise,
                // turning the sensor's landscape frames into a portrait preview.
                isInPreview = true;
                camera.setPreviewDisplay(previewSv.getHolder());
                camera.setDisplayOrientation(90);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取屏幕真实高度（含虚拟按键）
    private int getHasVirtualKey() {
        // Calls Display.getRealMetrics through reflection and returns its heightPixels. Any
        // exception is printed and 0 is returned.
        int dpi = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    private void setCameraParams(Camera camera, int width, int height) {
        L.i(TAG, "setCameraParams  width=" + width + "  height=" + height);
        Camera.Parameters parameters = camera.getParameters();
        // 获取支持的图片尺寸
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        // Falls back to the camera's current picture size when no supported size is available.
        Camera.Size picSize = getOptimalSize(supportedPictureSizes, width, height);
        if (picSize == null) {
            L.i(TAG, "null == picSize");
            picSize = parameters.getPictureSize();
        }
        L.i(TAG, "setCameraParams picSize.width=" + picSize.width + "  picSize.height=" + picSize.height);

        Camera.Size preSize = getOptimalSize(parameters.getSupportedPreviewSizes(), width, height);
        if (preSize != null) {
            L.i(TAG, "setCameraParams preSize.width=" + preSize.width + "  preSize.height=" + preSize.height);
            // Preview and picture get the same size, taken from whichever candidate is narrower.
            // E.g. preview 1920x1080 against picture 4000x2250 sets both to 1920x1080, so the
            // captured frame matches what was previewed.
            if (preSize.width <= picSize.width) {
                parameters.setPreviewSize(preSize.width, preSize.height);
                parameters.setPictureSize(preSize.width, preSize.height);
            } else {
                parameters.setPreviewSize(picSize.width, picSize.height);
                parameters.setPictureSize(picSize.width, picSize.height);
            }
        }

        float previewWidth = preSize.width;
        float previewHeight = preSize.height;
        // Width the view would need at this height to keep the preview's ratio, e.g. 1920 * (1080
        // / 1920) = 1080. It is only logged.
        int viewW = (int) (height * (previewHeight / previewWidth));
        L.i(TAG,"viewW :"+viewW+",viewH:"+height);
        parameters.setJpegQuality(70); // 设置照片质量
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE); // 连续对焦模式
        }

        parameters.set("orientation", "portrait"); // 竖屏镜头自动调整
        camera.cancelAutoFocus();
        camera.setDisplayOrientation(90);
        // Applied last, so the size, quality, focus and orientation changes all take effect in one
        // call.
        camera.setParameters(parameters);
    }

    /**
     * 通过对比得到与宽高比最接近的尺寸（如果有相同尺寸，优先选择）
     *
     * @param surfaceWidth  需要被进行对比的原宽
     * @param surfaceHeight 需要被进行对比的原高
     * @return 得到与原宽高比例最接近的尺寸
     */
    private static Camera.Size getOptimalSize(@NonNull List<Camera.Size> sizes, int surfaceWidth, int surfaceHeight) {

        // Target ratio is height over width of the portrait view, compared against width over
        // height of the landscape camera sizes. For a 1080x1920 view the target is 1.778:
        // 1920x1080 (ratio 1.778, height gap 840) beats 1280x720 (height gap 1200), and 640x480
        // (ratio 1.333, off by more than 0.1) is skipped.
        double aspectRatio = (double) surfaceHeight / surfaceWidth;
        double minAscpectDifference = Double.MAX_VALUE;
        double minHeightDifference = Double.MAX_VALUE;

        Camera.Size optimalSize = null;
        // 先在宽高比相近的尺寸中选高度最接近的
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - aspectRatio) > 0.1)
                continue;
            // Strict less-than keeps the first size among equal height gaps.
            if (Math.abs(size.height - surfaceHeight) < minHeightDifference) {
                optimalSize = size;
                minHeightDifference = Math.abs(size.height - surfaceHeight);
            }
        }
        //遍历选出最适合的尺寸
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {

                if (Math.abs(size.height - surfaceHeight) < minAscpectDifference) {
                    optimalSize = size;
                    minAscpectDifference = Math.abs(size.height - surfaceHeight);
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void stopPreviewPicture() {
        if (camera != null) {
            isInPreview = false;
            camera.stopPreview();
            // Clears the preview callback before release. Setting camera to null and clearing
            // isCameraInit lets initCamera and the click handlers open a fresh camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            isCameraInit = false;
        }
    }

    @Override
    public void takePicture(Camera.PictureCallback callback) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);

        // 获取支持的预览尺寸，用于优选
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = width * 16 / 9;
        L.i(TAG, "initCamera width = " + width + ", height = "+height);
        // Looks for a preview size against the same 16:9 target used by initCamera.
        Camera.Size preSize = getOptimalSize(supportedPreviewSizes, width, height);
        if (preSize != null) {
            parameters.setPreviewSize(preSize.width, preSize.height);
            L.i(TAG, "takePicture preview size:width=" + preSize.width + ", height:" + preSize.height);
        } else {
            parameters.setPreviewSize(1920, 1080);
            L.i(TAG, "takePicture preview size:width=1280, height:720");
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        // The picture is taken only when autofocus reports success. On failure the shutter is
        // freed for another tap and the callback never runs.
        camera.autoFocus((b, camera) -> {
            if (b) {
                // Only the JPEG callback is passed; the shutter and raw callbacks are null.
                camera.takePicture(null, null, callback);
            } else {
                isTakedPhoto = false;
            }
        });

    }

    @Override
    public void showUploadHint(String title, String message) {
        // Dismisses any dialog still showing, so at most one progress dialog is on screen. The new
        // one cannot be cancelled by back or an outside touch.
        if(this.dialog != null && this.dialog.isShowing()){
            this.dialog.dismiss();
        }
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(null);
        dialog.setMessage(message);
        dialog.show();
    }

    @Override
    public void hideUploadHint() {
        // Does nothing when no dialog was created or it is already gone.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void showUploadSuccessHint() {
        ToastUtil.showToast(this, R.string.face_image_upload_hint_success, Toast.LENGTH_SHORT);
    }

    @Override
    public void showUploadFailureHint() {
        ToastUtil.showToast(this, R.string.face_image_upload_hint_failure, Toast.LENGTH_SHORT);
    }

    @Override
    public void setPresenter(FaceCollectionContract.Presenter presenter) {

    }
}
