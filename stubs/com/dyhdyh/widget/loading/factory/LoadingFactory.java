// Stand-in for the loading bar library's view factory (not rebuilt).
package com.dyhdyh.widget.loading.factory;

import android.view.View;
import android.view.ViewGroup;

public interface LoadingFactory {

    View onCreateView(ViewGroup parent);
}
