package com.galbedor.managepro.util;

import android.graphics.Paint;

/**
 * 文字尺寸
 */
public class DensityUtil {

	/**
	 * 文字行高 (ascent to descent) of a text of the given size.
	 */
	public static int getTextSize(float textSize, boolean bold) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setFakeBoldText(bold);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
}
