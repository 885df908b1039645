package vulture.module.call.camera;

/**
 * Told the camera's video rotation, in degrees, when the screen turns.
 */
public interface CameraOrientationChangeListener {
    void onChanged(int orientation);
}
