/*
 * Finds the local path of a picture taken with the camera or picked from the gallery, and reads
 * its EXIF rotation so callers can turn it upright.
 */
package com.galbedor.managepro.util;

import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * 选择/拍摄图片的本地路径
 */
public class FilePathResolver {

	/**
	 * The camera's output file named in the source intent, or else the picked picture of the result.
	 */
	public static String retrievePath(Context context, Intent sourceIntent, Intent result) {
		// The camera intent's EXTRA_OUTPUT is checked first, since a capture writes to that file
		// and its result may carry no data.
		if (sourceIntent != null) {
			Uri output = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output != null) {
				return output.getPath();
			}
		}
		if (result != null && result.getData() != null) {
			return CommonUtils.getPathFromUri(context, result.getData());
		}
		// Both intents null, or no output and no result data, give null.
		return null;
	}

	/**
	 * 图片旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			// Only the three pure rotations map to degrees; flips, transposes, a missing tag and
			// unreadable files all give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
