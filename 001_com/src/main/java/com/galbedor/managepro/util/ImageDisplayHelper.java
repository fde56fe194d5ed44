/*
 * Loads an image through GlideHelper into an ImageView, showing the fail_load drawable both while
 * it loads and when loading fails.
 */
package com.galbedor.managepro.util;

import android.content.Context;
import android.widget.ImageView;

import com.galbedor.managepro.GlideHelper;
import com.galbedor.managepro.R;

public class ImageDisplayHelper {
    /**
     * 加载图片，加载中和加载失败时显示默认图
     * @param context
     * @param url
     * @param target
     */
    public static void display(Context context, Object url, ImageView target) {
        GlideHelper.get(context)
                .load(url)
                .placeholder(R.drawable.fail_load)
                .error(R.drawable.fail_load)
                .into(target);
    }
}
