package com.galbedor.managepro;

import android.content.Context;

/**
 * 获取带有本应用Glide配置的请求管理器。
 */
public final class GlideHelper {

    public static GlideRequestManager get(Context context){
        return (GlideRequestManager) com.bumptech.glide.Glide.with(context);
    }
}
