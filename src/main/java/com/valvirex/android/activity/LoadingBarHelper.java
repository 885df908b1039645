package com.valvirex.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dyhdyh.widget.loading.bar.LoadingBar;
import com.dyhdyh.widget.loading.c.b_2;

public class LoadingBarHelper {

    public static void showLoading(View targetView, int loadingLayoutId){
        LoadingBar.a(targetView, new LoadingViewFactory(loadingLayoutId))
                .a(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // swallow clicks while loading
                    }
                })
                .show();
    }

    public static void hideLoading(View targetView){
        LoadingBar.b(targetView);
    }

    static class LoadingViewFactory implements b_2 {

        private int layoutId;

        public LoadingViewFactory(int layoutId){
            this.layoutId = layoutId;
        }

        @Override
        public View a(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
        }
    }
}
