/*
 * Watches device tilt and, when system auto-rotate is on and the display rotation differs from the
 * last one seen, recomputes the camera's preview and video rotation. onOrientationChanged filters
 * events, needNotification records the last rotation, and setCameraOrientation combines the sensor
 * mounting angle with the display rotation and sends both to the camera holder and the optional
 * listener.
 */
package vulture.module.call.camera;

import android.content.Context;
import android.hardware.Camera;
import android.log.L;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

class CameraOrientationListener extends OrientationEventListener {

    private Context mContext;
    private CameraHolder mCameraHolder;

    /**
     * Starts at -1, which matches no rotation degree, so the first known orientation always
     * triggers an update.
     */
    private int lastOrientation = -1;

    private CameraOrientationChangeListener mCustomerListener = null;

    public CameraOrientationListener(Context context, CameraHolder cameraHolder, CameraOrientationChangeListener customerListener) {
        super(context);
        mContext = context;
        mCameraHolder = cameraHolder;
        mCustomerListener = customerListener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (ORIENTATION_UNKNOWN == orientation) {
            return;
        }

        // Reading defaults to 0 when the setting is absent, so updates are sent only while
        // auto-rotate is explicitly enabled.
        int orientationEnabled = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (1 == orientationEnabled) {
            if (needNotification()) {
                setCameraOrientation();
            }
        }
    }

    private boolean needNotification() {
        int currentOrientation = getDisplayRotation(mContext);
        // Only display rotation changes pass, so small tilts within one rotation are ignored.
        if (currentOrientation != lastOrientation){
            lastOrientation = currentOrientation;
            return true;
        }
        return false;
    }

    protected int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degree = 0;
        // Any unrecognised rotation value leaves degree at 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: degree = 0; break;
            case Surface.ROTATION_90: degree = 90; break;
            case Surface.ROTATION_180: degree = 180; break;
            case Surface.ROTATION_270: degree = 270; break;
        }
        return degree;
    }

    protected int getCameraDisplayOrientationDegree(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            e.printStackTrace();
            L.e("Get camera info error.", e);
        }

        int rotation = getDisplayRotation(context);

        int degree;
        // Front example: sensor 270, rotation 90 gives (270+90)%360=0, then mirrored
        // (360-0)%360=0; back example: sensor 90, rotation 270 gives (90-270+360)%360=180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degree = (info.orientation + rotation) % 360;
            // compensate the mirror
            degree = (360 - degree) % 360;
        } else {
            // back-facing
            degree = (info.orientation - rotation + 360) % 360;
        }
        return degree;
    }

    protected int getCameraVideoOrientationDegree(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(mCameraHolder.getCameraId(), info);
        } catch (RuntimeException e) {
            e.printStackTrace();
            L.e("Get camera info error.", e);
        }

        int rotation = getDisplayRotation(context);

        int degree;
        // Unlike the display value, the front result here is not mirrored, so the two degrees can
        // differ for a front camera.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degree = (info.orientation + rotation) % 360;
        } else {
            // back-facing
            degree = (360 - rotation + info.orientation) % 360;
        }
        return degree;
    }

    public void setCameraOrientation() {
        int displayOrientation = getCameraDisplayOrientationDegree(mContext, mCameraHolder.getCameraId());
        int videoOrientation = getCameraVideoOrientationDegree(mContext);

        // The listener receives only the video degree, and before the holder is updated.
        if (null != mCustomerListener)
            mCustomerListener.onChanged(videoOrientation);
        String str = "CameraOrientationListener send orientation event, displayDegree:%d, videoDegree:%d";
        L.i(String.format(str, displayOrientation, videoOrientation));
        mCameraHolder.setCameraDisplayOrientation(displayOrientation, videoOrientation);
    }

}
