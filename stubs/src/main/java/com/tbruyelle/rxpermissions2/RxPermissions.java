// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): called members only.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Reads the grant state from the Activity's own checkSelfPermission. No request dialog is shown:
 * that dialog is the device's permission service, so the answer is the state the system (or a
 * test, through the host's grant) already holds.
 */
public class RxPermissions {

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public boolean isGranted(String permission) {
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits one Boolean, true only if every permission is granted, then completes. It is
     * delivered on the main thread: at once when subscribed there, else posted to it.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                Runnable emit = new Runnable() {
                    @Override
                    public void run() {
                        boolean granted = true;
                        for (String permission : permissions) {
                            granted &= isGranted(permission);
                        }
                        emitter.onNext(granted);
                        emitter.onComplete();
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    emit.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(emit);
                }
            }
        });
    }
}
