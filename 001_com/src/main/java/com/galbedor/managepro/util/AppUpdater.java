package com.galbedor.managepro.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 版本更新: downloads the new package from the given path with the system DownloadManager.
 */
public class AppUpdater {
	private Context context;
	private String path;

	public AppUpdater(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/**
	 * The package goes to the app's own download folder, which needs no storage permission.
	 */
	public void checkPermissionsAndUpdate(Activity activity) {
		Uri uri = Uri.parse(path);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		CommonUtils.showToast(activity, "正在下载新版本");
	}
}
