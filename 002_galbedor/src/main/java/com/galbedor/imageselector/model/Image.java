package com.galbedor.imageselector.model;

import android.text.TextUtils;

/**
 * 图片实体: one picture on the device, known by its file path
 */
public class Image {
    public String path;     //图片的路径

    public Image(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && TextUtils.equals(((Image) o).path, path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
