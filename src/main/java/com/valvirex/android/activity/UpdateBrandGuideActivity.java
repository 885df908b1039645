/*
 * Shows the update_brand_dialog layout without a title bar. Tapping the confirm view closes the
 * activity.
 */
package com.valvirex.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.valvirex.android.R;

public class UpdateBrandGuideActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView; Android throws if it is called after
        // content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.update_brand_dialog);


        findViewById(R.id.update_brand_confirm)
                .setOnClickListener(UpdateBrandConfirmListener.create(this));
    }
}
