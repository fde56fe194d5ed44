/*
 * Builds Universal Image Loader display options that cache in memory and on disk, honour EXIF
 * orientation, and use one drawable for the loading, empty-URI and failure states. Each factory
 * can also draw the bitmap with rounded corners. The three factories differ in that drawable and
 * in the corner radius, 5 or 80. The splash variant also leaves the bitmap config and scale type
 * at the library defaults.
 */
package com.galbedor.managepro.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galbedor.managepro.R;

public class ImageOptions {

    /**
     * 使用 fail_load 作为默认图创建图片选项，isRounded 为 true 时使用圆角显示
     * @param isRounded
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions createOptions(boolean isRounded) {
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops transparency.
        // IN_SAMPLE_INT shrinks large images by a whole-number factor while decoding.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.fail_load)
                .showImageForEmptyUri(R.drawable.fail_load)
                .showImageOnFail(R.drawable.fail_load)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true);

        if (isRounded) {
            // Without this call the library's default displayer shows the bitmap unchanged.
            optionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5));
        }
        return optionsBuilder.build();
    }

    /**
     * 根据指定的默认图资源和圆角与否创建图片选项
     * @param isRounded
     * @param noImage
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions createOptionsWithResId(boolean isRounded,int noImage) {
        // noImage must be a drawable resource id; it replaces fail_load in all three states.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .showImageOnLoading(noImage)
                .showImageForEmptyUri(noImage)
                .showImageOnFail(noImage)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true);

        if (isRounded) {
            // The radius here is 80 instead of the 5 used by the other two factories.
            optionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(80));
        }
        return optionsBuilder.build();
    }

    /**
     * 使用 splash 作为默认图创建图片选项
     * @param isRounded
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions createSplashOptions(boolean isRounded) {
        // No bitmapConfig or imageScaleType is set, so splash images decode with the library
        // defaults rather than RGB_565 and IN_SAMPLE_INT.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.splash)
                .showImageForEmptyUri(R.drawable.splash)
                .showImageOnFail(R.drawable.splash)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);

        if (isRounded) {
            optionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5));
        }
        return optionsBuilder.build();
    }
}
