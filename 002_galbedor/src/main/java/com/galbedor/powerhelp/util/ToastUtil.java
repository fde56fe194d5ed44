package com.galbedor.powerhelp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;

import com.galbedor.managepro.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用工具: 提示, 键盘, 网络, 服务器文字与日期, 图片压缩
 */
public class ToastUtil {

	// when set, the start screen goes straight to HomeActivity without the version check
	public static boolean hasData;

	public static void show(Context context, String msg) {
		CommonUtils.showToast(context, msg);
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	/**
	 * 服务器文字: JSON null reads as "", HTML entities are turned back into their characters
	 */
	public static String clean(String s) {
		if (s == null || s.equals("null")) {
			return "";
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&nbsp;", " ").replace("&amp;", "&");
	}

	public static String filterString(String s) {
		return clean(s);
	}

	public static String format(String s) {
		return clean(s);
	}

	public static String formatText(String s) {
		return clean(s);
	}

	public static String unescape(String s) {
		return clean(s);
	}

	/**
	 * 服务器时间 ("yyyy-MM-dd HH:mm:ss") in the given pattern; other text is returned as it is
	 */
	public static String formatDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	public static boolean shouldHideInput(View v, MotionEvent event) {
		return CommonUtils.isTouchOutside(v, event);
	}

	public static boolean isShouldHideInput(View v, MotionEvent event) {
		return shouldHideInput(v, event);
	}

	public static void hideInputMethod(Context context, IBinder token) {
		CommonUtils.hideKeyboard(context, token);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 压缩图片 to at most maxKb as a JPEG in the app's picture folder; returns its path, or "" when
	 * the picture cannot be read or written
	 */
	public static String compressImage(String path, int maxKb) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			while (out.size() > maxKb * 1024 && quality > 10) {
				out.reset();
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "powerhelp");
			dir.mkdirs();
			File file = new File(dir, "c" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				out.writeTo(fos);
			} finally {
				fos.close();
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
