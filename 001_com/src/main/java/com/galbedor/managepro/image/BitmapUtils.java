/*
 * Bitmap helpers for sharing: toByteArray turns a bitmap into PNG bytes (the thumbnail data of a
 * WeChat message), recycling the bitmap afterwards when asked.
 */
package com.galbedor.managepro.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	public static byte[] toByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
