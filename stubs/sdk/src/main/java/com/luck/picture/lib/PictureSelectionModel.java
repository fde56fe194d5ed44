// Stand-in for PictureSelector 2.x's PictureSelectionModel: forResult starts the system picker for
// the media kind and count asked for. The options of the library's own gallery screen (theme,
// grid, camera tile, crop, compression, preview, sounds) have no counterpart in the system picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureSelectionModel {

	private final Activity activity;
	private final int mimeType;
	private int maxSelectNum = 9;
	private int selectionMode = PictureConfig.MULTIPLE;

	PictureSelectionModel(Activity activity, int mimeType) {
		this.activity = activity;
		this.mimeType = mimeType;
	}

	public PictureSelectionModel maxSelectNum(int maxSelectNum) {
		this.maxSelectNum = maxSelectNum;
		return this;
	}

	public PictureSelectionModel selectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
		return this;
	}

	public PictureSelectionModel theme(int themeStyleId) {
		return this;
	}

	public PictureSelectionModel minSelectNum(int minSelectNum) {
		return this;
	}

	public PictureSelectionModel imageSpanCount(int imageSpanCount) {
		return this;
	}

	public PictureSelectionModel previewImage(boolean enable) {
		return this;
	}

	public PictureSelectionModel isCamera(boolean isCamera) {
		return this;
	}

	public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
		return this;
	}

	public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
		return this;
	}

	public PictureSelectionModel enableCrop(boolean enableCrop) {
		return this;
	}

	public PictureSelectionModel compress(boolean compress) {
		return this;
	}

	public PictureSelectionModel compressSavePath(String path) {
		return this;
	}

	public PictureSelectionModel synOrAsy(boolean synOrAsy) {
		return this;
	}

	public PictureSelectionModel glideOverride(int width, int height) {
		return this;
	}

	public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
		return this;
	}

	public PictureSelectionModel hideBottomControls(boolean hide) {
		return this;
	}

	public PictureSelectionModel isGif(boolean isGif) {
		return this;
	}

	public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
		return this;
	}

	public PictureSelectionModel circleDimmedLayer(boolean circleDimmedLayer) {
		return this;
	}

	public PictureSelectionModel showCropFrame(boolean showCropFrame) {
		return this;
	}

	public PictureSelectionModel showCropGrid(boolean showCropGrid) {
		return this;
	}

	public PictureSelectionModel openClickSound(boolean openClickSound) {
		return this;
	}

	/**
	 * The list of files already picked is dropped, so they are not marked in the picker and come
	 * back only if picked again, unlike the library.
	 */
	public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
		return this;
	}

	public PictureSelectionModel cropCompressQuality(int quality) {
		return this;
	}

	public PictureSelectionModel minimumCompressSize(int size) {
		return this;
	}

	public void forResult(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// maxSelectNum only chooses between one file and many: the system picker caps nothing, so
		// more files than that can come back.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1);
		activity.startActivityForResult(intent, requestCode);
	}
}
