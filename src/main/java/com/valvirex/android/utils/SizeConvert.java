/*
 * Converts dp to whole pixels at the context's density, rounding by adding 0.5 before truncating:
 * 3 dp at 1.5 gives 5.
 */
package com.valvirex.android.utils;

import android.content.Context;

/**
 * Converts sizes between units.
 */
public class SizeConvert {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
