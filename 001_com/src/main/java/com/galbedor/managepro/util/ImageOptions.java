package com.galbedor.managepro.util;

import android.graphics.Bitmap;

import com.e.a.b.c_2;
import com.galbedor.managepro.R;

public class ImageOptions {

    /**
     * 使用 fail_load 作为默认图创建图片选项，isRounded 为 true 时使用圆角显示
     * @param isRounded
     * @return c_2
     */
    public static c_2 createOptions(boolean isRounded) {
        c_2.a_2 optionsBuilder = new c_2.a_2()
                .a(R.drawable.fail_load)
                .b(R.drawable.fail_load)
                .c(R.drawable.fail_load)
                .a(true)
                .a(Bitmap.Config.RGB_565)
                .b(true)
                .a(com.e.a.b.a.d.IN_SAMPLE_INT)
                .c(true);

        if (isRounded) {
            optionsBuilder.a(new com.e.a.b.c.b(5));
        }
        return optionsBuilder.a();
    }

    /**
     * 根据指定的默认图资源和圆角与否创建图片选项
     * @param isRounded
     * @param noImage
     * @return c_2
     */
    public static c_2 createOptionsWithResId(boolean isRounded,int noImage) {
        c_2.a_2 optionsBuilder = new c_2.a_2()
                .a(noImage)
                .b(noImage)
                .c(noImage)
                .a(true)
                .a(Bitmap.Config.RGB_565)
                .b(true)
                .a(com.e.a.b.a.d.IN_SAMPLE_INT)
                .c(true);

        if (isRounded) {
            optionsBuilder.a(new com.e.a.b.c.b(80));
        }
        return optionsBuilder.a();
    }

    /**
     * 使用 splash 作为默认图创建图片选项
     * @param isRounded
     * @return c_2
     */
    public static c_2 createSplashOptions(boolean isRounded) {
        c_2.a_2 optionsBuilder = new c_2.a_2()
                .a(R.drawable.splash)
                .b(R.drawable.splash)
                .c(R.drawable.splash)
                .a(true)
                .b(true)
                .c(true);

        if (isRounded) {
            optionsBuilder.a(new com.e.a.b.c.b(5));
        }
        return optionsBuilder.a();
    }
}
