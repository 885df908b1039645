package vulture.module.call.camera;

/**
 * Holds the open camera for CameraOrientationListener.
 */
interface CameraHolder {

    int getCameraId();

    /**
     * @param displayDegree rotation of the preview on screen
     * @param videoDegree   rotation of the frames sent in the call
     */
    void setCameraDisplayOrientation(int displayDegree, int videoDegree);
}
