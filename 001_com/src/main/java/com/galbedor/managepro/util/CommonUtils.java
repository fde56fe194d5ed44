/*
 * Static helpers with no shared state: logging, toasts, a one-button notice dialog, pixel and
 * keyboard utilities, a private preference write, address building, and small string and URI
 * parsers.
 */
package com.galbedor.managepro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedor.managepro.R;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.AppValue;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具: 日志, 提示, 键盘, 本地保存, 地址
 */
public class CommonUtils {

	public static void debugLog(String msg) {
		Log.d("CommonUtils", msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 单按钮提示框; the button closes it and then calls listener (may be null).
	 */
	public static void showNoticeDialog(Context context, String msg, final View.OnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show runs before setContentView so the custom layout replaces the alert's own content,
		// which the dialog installs when first shown.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_confirm);
		((TextView) window.findViewById(R.id.dialog_notic_text)).setText(msg);
		// The shared confirm layout has two buttons; hiding the second leaves a single acknowledge
		// button.
		window.findViewById(R.id.dialog_notic_2).setVisibility(View.GONE);
		window.findViewById(R.id.dialog_notic_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void hideKeyboard(Context context, IBinder token) {
		// A null token means there is no window to take the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 触摸点是否在获得焦点的输入框之外
	 */
	public static boolean isTouchOutside(View v, MotionEvent event) {
		// Only edit fields count, any other view gives false; edges count as inside, so a touch at
		// exactly left + width is not outside.
		if (v instanceof EditText) {
			int[] location = {0, 0};
			v.getLocationInWindow(location);
			int left = location[0], top = location[1];
			return event.getX() < left || event.getX() > left + v.getWidth()
					|| event.getY() < top || event.getY() > top + v.getHeight();
		}
		return false;
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously and waits until the value is saved, unlike apply.
		context.getSharedPreferences("galbedor_app", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String decodeUrl(String s) {
		try {
			// A malformed escape makes decode throw; the original string is then returned
			// unchanged.
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * 短信中的四位验证码
	 */
	public static String findFourDigitCode(String text) {
		// The lookarounds reject longer digit runs: in "code 12345 or 6789" the five digits don't
		// match and 6789 is returned; no match gives an empty string.
		Matcher m = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)").matcher(text);
		return m.find() ? m.group() : "";
	}

	/**
	 * 订单类型: the first digit of the order code.
	 */
	public static int getTypeCode(String orderCode) {
		// Character.digit gives -1 when the first character isn't a digit; an empty code throws
		// StringIndexOutOfBoundsException.
		return Character.digit(orderCode.charAt(0), 10);
	}

	public static String buildApiUrl(String url) {
		// Any string starting with http, https included, is treated as absolute and left alone;
		// otherwise it's appended to the base.
		return url.startsWith("http") ? url : BaseUrls.apiBaseUrl + url;
	}

	public static String buildAltApiUrl(String url) {
		return url.startsWith("http") ? url : BaseUrls.baseUrl + url;
	}

	/**
	 * 带用户 token 的页面地址
	 */
	public static String buildUserUrl(Context context, String url) {
		String full = buildApiUrl(url);
		// The token joins with & when a query already exists, e.g. a/b?x=1 becomes
		// a/b?x=1&token=..., and with ? otherwise.
		return full + (full.contains("?") ? "&" : "?") + "token=" + AppValue.loginToken;
	}

	public static String getPathFromUri(Context context, Uri uri) {
		// file URIs already carry the path; any other is looked up in the media store's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		// An empty result gives null; the cursor is closed either way.
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}
}
