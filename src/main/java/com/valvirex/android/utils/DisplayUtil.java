package com.valvirex.android.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes and dp conversion against the display's own density.
 */
public class DisplayUtil {

    public static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dip2px(float dp) {
        return (int) (dp * density() + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
