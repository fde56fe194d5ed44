// Stand-in for RxPermissions: answers a permission request from Android's own permission state
// (true when every permission asked for is granted).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxPermissions {

	private final FragmentActivity activity;

	public RxPermissions(FragmentActivity activity) {
		this.activity = activity;
	}

	public Observable<Boolean> request(final String... permissions) {
		return Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
						return false;
					}
				}
				return true;
			}
		});
	}
}
