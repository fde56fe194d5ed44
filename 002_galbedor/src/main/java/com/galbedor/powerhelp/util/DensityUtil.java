package com.galbedor.powerhelp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/**
 * dp/px 转换与屏幕尺寸
 */
public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	/**
	 * 窗口可见区域 (the screen less the status and navigation bars)
	 */
	public static Rect getDisplayRect(Activity activity) {
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect;
	}

	/**
	 * 文字行高 of a text of the given size
	 */
	public static int getFontSize(float textSize, boolean bold) {
		return com.galbedor.managepro.util.DensityUtil.getTextSize(textSize, bold);
	}
}
