/*
 * Lets an activity pick images from the gallery or camera after requesting runtime permissions.
 * checkPermissionAndPickImage asks for camera and storage access and, only when all are granted,
 * configures PictureSelector and starts it with PictureConfig.CHOOSE_REQUEST, so the chosen files
 * come back to that activity's onActivityResult. The two directory helpers create folders under
 * external storage, which the picker uses for camera shots and compressed copies.
 */
package com.galbedor.managepro.util;

import android.Manifest;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.galbedor.managepro.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

/**
 * 图片操作工程类
 */

public class PictureUtil {
    private static String getAppDirectory() {
        // Compressed images are written here, and the camera folder below is a subfolder of this
        // path.
        String path = Environment.getExternalStorageDirectory() + "/estar/";//设置文件存放的路径的根路径
        File file = new File(path);
        // The mkdirs result is not checked, so the path is returned whether or not the folder
        // could be created.
        if (!file.exists()) {
            //创建文件夹
            boolean mark = file.mkdirs();
        }
        return path;
    }

    /*权限检查&&选择图片*/
    public static void checkPermissionAndPickImage(final FragmentActivity activity, final int maxNum) {
        final RxPermissions rxPermissions = new RxPermissions(activity);
        // For request(), RxPermissions emits one Boolean that is true only when every listed
        // permission is granted, so denying any of the three shows the toast instead of the
        // picker.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) {
                if ((boolean) o) {
                    // maxNum caps the selection and at least one image must be chosen;
                    // enableCrop(false) turns cropping off, so the crop-related settings in the
                    // chain are not applied.
                    openImagePicker(activity, maxNum);//打开图片选择器
                } else {
                    CommonUtils.showToast(activity, "您拒绝了权限,需开启权限后重试");
                }
            }
        });
    }

    /*获取摄像机的图片存储路径*/
    private static String getCameraDirectory() {
        // This runs while the picker is being configured, so the camera folder exists before any
        // photo is taken.
        String path = Environment.getExternalStorageDirectory() + "/estar/camera/";//设置文件存放的路径的根路径
        File file = new File(path);
        if (!file.exists()) {
            //创建文件夹
            boolean mark = file.mkdirs();
        }
        return path;
    }

    /*启动图片选择器*/
    private static void openImagePicker(FragmentActivity activity, int maxNum) {
        // 进入相册
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_Current_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(maxNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .setOutputCameraPath(getCameraDirectory())// 自定义拍照保存路径
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .compressSavePath(getAppDirectory())//压缩图片保存地址
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例 如16：9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(null)// 是否传入已选图片
                .cropCompressQuality(85)// 裁剪压缩质量 默认90 int
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }
}
