/*
 * Records the pixel width and height of the display of MyApplication's top activity into
 * screenSize when constructed; measureScreen can be called again to refresh the values.
 */
package com.galbedor.managepro.base;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import com.galbedor.managepro.MyApplication;

public class UiHelper {

	private Context context;

	/**
	 * 用来存储屏幕尺寸
	 */

	public ScreenSize screenSize;

	public void measureScreen() {
		Activity ac = MyApplication.getInstance().topActivity();
		Display display = ac.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		display.getMetrics(dm);
		screenSize.width = dm.widthPixels;
		screenSize.height = dm.heightPixels;

	}

	public UiHelper(Context context) {
		this.context = context;
		// screenSize must exist before measureScreen writes into it, or that call throws
		// NullPointerException.
		screenSize = new ScreenSize();
		measureScreen();
	}

	public class ScreenSize {
		public int width;
		public int height;
	}
}
