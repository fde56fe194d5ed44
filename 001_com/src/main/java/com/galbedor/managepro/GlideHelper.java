/*
 * Returns Glide's request manager tied to the given context's lifecycle.
 */
package com.galbedor.managepro;

import android.content.Context;

/**
 * 获取带有本应用Glide配置的请求管理器。
 */
public final class GlideHelper {

    public static com.bumptech.glide.RequestManager get(Context context){
        return com.bumptech.glide.Glide.with(context);
    }
}
