package com.galbedor.managepro;

import com.bumptech.glide.annotation.GlideModule;

/**
 * 应用级的Glide模块。
 */
@GlideModule
public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
