/*
 * A click listener that calls finish on the UpdateBrandGuideActivity it was created for. Instances
 * are built only through the create factory.
 */
package com.valvirex.android.activity;

import android.view.View;

final class UpdateBrandConfirmListener implements View.OnClickListener {

    private final UpdateBrandGuideActivity activity;

    private UpdateBrandConfirmListener(UpdateBrandGuideActivity activity){
        this.activity = activity;
    }

    public static View.OnClickListener create(UpdateBrandGuideActivity activity){
        return new UpdateBrandConfirmListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
