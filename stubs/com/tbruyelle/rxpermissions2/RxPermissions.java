// Stand-in for RxPermissions (not rebuilt): it can't show the system's permission prompt, so a
// request answers whether every permission asked for is already granted; a refusal comes later on
// the main thread, where the prompt's answer would come.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return Observable.just(false).observeOn(AndroidSchedulers.mainThread());
            }
        }
        return Observable.just(true);
    }
}
