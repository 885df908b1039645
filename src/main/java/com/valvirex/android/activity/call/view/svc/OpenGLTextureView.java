package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Texture view that a video stream is rendered on. It keeps whether rendering is started and not
 * paused; the frames themselves are drawn by the media engine.
 */
public class OpenGLTextureView extends TextureView {

    private boolean started = false;
    private boolean paused = false;

    public OpenGLTextureView(Context context) {
        super(context);
    }

    public OpenGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * True between start and stop while not paused.
     */
    public boolean isRendering() {
        return started && !paused;
    }
}
