/*
 * Reads the display's pixel width and height once, at construction, from the application's current
 * top activity. size and screen are the same ScreenSize object, so a change made through either
 * one shows in both.
 */
package com.galbedor.powerhelp.base;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.galbedor.powerhelp.MyApplication;

/**
 * 显示模式设置
 */

public class DisplayInfo {

    public ScreenSize size = new ScreenSize(this);
    public ScreenSize screen = size;

    public DisplayInfo() {
        loadDisplayMetrics();
    }

    /**
     * 载入屏幕参数
     */
    public void loadDisplayMetrics() {
        // Needs a registered top activity; BaseActivity registers itself before building this.
        Activity activity = MyApplication.getInstance().getTopActivity();

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);

        this.size.width = metric.widthPixels;
        this.size.height = metric.heightPixels;
    }
}
