/*
 * A GLSurfaceView that sets up an OpenGL ES 2.0 context through its own EGL context factory and
 * installs an inner renderer on the GL thread. The view keeps no stream identity of its own: the
 * ssrc and viewId accessors pass straight through to the renderer, which logs them when the
 * surface is created. onResolutionChanged records the video frame size, and glLayout logs the
 * layout edges it receives.
 */
package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.log.L;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class VideoGLSurfaceView extends GLSurfaceView {

    /**
     * 日志前缀
     **/
    private static String TAG = VideoGLSurfaceView.class.getSimpleName();

    /**
     * Default frame size of 320x180 until onResolutionChanged supplies the video's real width and
     * height.
     */
    protected int frameWidth = 320;
    protected int frameHeight = 180;

    /**
     * Field initializers run before each constructor body, so this is non-null when init passes it
     * to setRenderer.
     */
    private Renderer renderer = new Renderer();

    public VideoGLSurfaceView(Context context) {
        super(context);
        init(false, 0, 0);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false, 0, 0);
    }

    public VideoGLSurfaceView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        init(translucent, depth, stencil);
    }

    public void onResolutionChanged(int videoWidth, int videoHeight) {
        frameWidth = videoWidth;
        frameHeight = videoHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void init(boolean translucent, int depth, int stencil) {

        /* Setup the context factory for 2.0 rendering.
         * See ContextFactory class definition below
         */
        this.setEGLContextFactory(new ContextFactory());
        // Both EGL settings must come before setRenderer, because GLSurfaceView throws
        // IllegalStateException if they are set after the renderer.
        this.setEGLContextClientVersion(2);

        this.setRenderer(renderer);
    }

    private static class ContextFactory implements EGLContextFactory {

        /**
         * EGL attribute key used to request a client API version in eglCreateContext.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            L.w(TAG, "creating OpenGL ES 2.0 context");
            // EGL attribute lists are key/value pairs ended by EGL_NONE; this one asks for client
            // version 2.
            int[] attrib_list =
                    {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            // EGL_NO_CONTEXT means the new context shares no objects with another context.
            return egl.eglCreateContext(display, config,
                    EGL10.EGL_NO_CONTEXT, attrib_list);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display,
                                   EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    public int getSsrc() {
        // The renderer is the single holder of ssrc and viewId, so the view's getters and setters
        // delegate to it.
        return renderer.getSsrc();
    }

    public void setSsrc(int ssrc) {
        renderer.setSsrc(ssrc);
    }

    public int getViewId() {
        return renderer.getViewId();
    }

    public void setViewId(int viewId) {
        renderer.setViewId(viewId);
    }

    public void glLayout(int _L, int _T, int _R, int _B, int reserved1, int reserved2, int reserved3, int reserved4,
                         int reserved5, int reserved6, int reserved7, int reserved8) {
        // Arguments follow the message order, left then right then top then bottom, not the
        // parameter order L, T, R, B.
        L.i(String.format("setLayout viewId:%1$d l:%2$d r:%3$d t:%4$d b:%5$d", getViewId(), _L, _R, _T, _B));
    }

    private class Renderer implements GLSurfaceView.Renderer {

        private int ssrc = 0;
        private int viewId = 0;

        public Renderer() {
        }

        public Renderer(int ssrc, int viewId) {
            this.ssrc = ssrc;
            this.viewId = viewId;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Reports whatever ssrc and viewId were set before the GL surface came up.
            L.i("onSurfaceCreated, ssrc = " + ssrc + "viewId = " + viewId);
        }

        public void onSurfaceRepaint() {
            L.i("onSurfaceRepaint, viewId = " + viewId);
        }

        public int getSsrc() {
            return ssrc;
        }

        public void setSsrc(int ssrc) {
            this.ssrc = ssrc;
        }

        public int getViewId() {
            return viewId;
        }

        public void setViewId(int viewId) {
            this.viewId = viewId;
        }
    }
}
