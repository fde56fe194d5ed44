/*
 * Holds one image folder; two folders are equal when their path strings match, including when both
 * paths are null.
 */
package com.galbedor.imageselector.model;

import android.text.TextUtils;

import java.util.List;

/**
 *
 * 图片所在文件夹数据实体类
 *
 */
public class Folder {
    public String name;         //当前文件夹的名字
    public String path;         //当前文件的路径
    public Image cover;         //当前文件下的第一张图片对象，包含了每当一图片的信息
    public List<Image> images;  //当前文件下的所有图片对象数组

    @Override
    public boolean equals(Object o) {
        try{
            Folder other = (Folder) o;
            return TextUtils.equals(other.path, this.path);
        }catch (ClassCastException e) {
            // An object that is not a Folder falls back to identity comparison.
            e.printStackTrace();
        }
        return super.equals(o);

    }
}
