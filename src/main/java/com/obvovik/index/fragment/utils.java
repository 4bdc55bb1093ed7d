/*
 * Converts dp to pixels, rounding to the nearest pixel: 3 dp at density 1.5 gives 5 px.
 */
package com.obvovik.index.fragment;

import android.content.Context;

public class utils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
