/*
 * Shows a loading overlay on a target view, built by inflating a layout the caller supplies, and
 * removes it again with hideLoading on the same view. The overlay is given a click listener that
 * does nothing, so taps on it have no effect.
 */
package com.valvirex.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dyhdyh.widget.loading.bar.LoadingBar;
import com.dyhdyh.widget.loading.factory.LoadingFactory;

public class LoadingBarHelper {

    public static void showLoading(View targetView, int loadingLayoutId){
        LoadingBar.make(targetView, new LoadingViewFactory(loadingLayoutId))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // swallow clicks while loading
                    }
                })
                .show();
    }

    public static void hideLoading(View targetView){
        LoadingBar.cancel(targetView);
    }

    static class LoadingViewFactory implements LoadingFactory {

        private int layoutId;

        public LoadingViewFactory(int layoutId){
            this.layoutId = layoutId;
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            // Passing false for attachToRoot returns the new view without attaching it. The parent
            // only supplies the context and the layout params.
            return LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
        }
    }
}
