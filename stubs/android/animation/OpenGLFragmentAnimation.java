// Stand-in for the call screen's OpenGL animation (not rebuilt: the animation library is not to
// be had). It holds its view and hides it when stopped; nothing is animated.
package android.animation;

import android.view.OpenGLFragmentAnimationView;
import android.view.View;

public class OpenGLFragmentAnimation {

    private OpenGLFragmentAnimationView view;

    public OpenGLFragmentAnimation(OpenGLFragmentAnimationView view) {
        this.view = view;
    }

    public void stop() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        stop();
        view = null;
    }
}
