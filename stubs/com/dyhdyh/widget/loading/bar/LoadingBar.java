// Stand-in for the loading bar library (not rebuilt): it lays a loading view over a parent
// layout until it is cancelled for that parent.
package com.dyhdyh.widget.loading.bar;

import android.view.View;
import android.view.ViewGroup;

import com.dyhdyh.widget.loading.factory.LoadingFactory;

import java.util.Map;
import java.util.WeakHashMap;

public class LoadingBar {
    private static final Map<View, LoadingBar> SHOWN = new WeakHashMap<>();

    private final ViewGroup parent;
    private final View loadingView;

    private LoadingBar(ViewGroup parent, View loadingView) {
        this.parent = parent;
        this.loadingView = loadingView;
    }

    /** parent: a layout that can lay a view over its content (FrameLayout, RelativeLayout ...). */
    public static LoadingBar make(View parent, LoadingFactory factory) {
        ViewGroup group = (ViewGroup) parent;
        return new LoadingBar(group, factory.onCreateView(group));
    }

    public LoadingBar setOnClickListener(View.OnClickListener listener) {
        loadingView.setOnClickListener(listener);
        return this;
    }

    /** Replaces a loading view already shown over the same parent. */
    public void show() {
        cancel(parent);
        parent.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SHOWN.put(parent, this);
    }

    public static void cancel(View parent) {
        LoadingBar bar = SHOWN.remove(parent);
        if (bar != null) {
            bar.parent.removeView(bar.loadingView);
        }
    }
}
