// Stand-in for PictureSelector 2.x: picking goes to the system picker (ACTION_GET_CONTENT), and the
// result is read back from the Intent that picker returns.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

	private static Context appContext;

	private final Activity activity;

	private PictureSelector(Activity activity) {
		this.activity = activity;
	}

	public static PictureSelector create(Activity activity) {
		appContext = activity.getApplicationContext();
		return new PictureSelector(activity);
	}

	public PictureSelectionModel openGallery(int mimeType) {
		return new PictureSelectionModel(activity, mimeType);
	}

	/** The picked files of the Intent the picker returned (none when it was cancelled). */
	public static List<LocalMedia> obtainMultipleResult(Intent data) {
		List<LocalMedia> result = new ArrayList<LocalMedia>();
		if (data == null) {
			return result;
		}
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				if (clip.getItemAt(i).getUri() != null) {
					result.add(new LocalMedia(pathOf(clip.getItemAt(i).getUri())));
				}
			}
		} else if (data.getData() != null) {
			result.add(new LocalMedia(pathOf(data.getData())));
		}
		return result;
	}

	/** The file path of a picked uri: a file uri's path, or the file a media-store uri stands for. */
	private static String pathOf(Uri uri) {
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && appContext != null) {
			Cursor cursor = appContext.getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst() && cursor.getString(0) != null) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
			return uri.toString();
		}
		return uri.getPath();
	}
}
