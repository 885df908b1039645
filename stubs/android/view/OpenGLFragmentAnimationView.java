// Stand-in for the call screen's OpenGL animation view (not rebuilt: the animation library that
// drew on it is not to be had). A plain view that the call screen looks up and hands to
// OpenGLFragmentAnimation; it draws nothing.
package android.view;

import android.content.Context;
import android.util.AttributeSet;

public class OpenGLFragmentAnimationView extends View {

    public OpenGLFragmentAnimationView(Context context) {
        super(context);
    }

    public OpenGLFragmentAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
