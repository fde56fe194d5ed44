/*
 * Shrinks a picture file to fit within a maximum width and height, keeping its proportions, and
 * writes it as a JPEG of the given quality into the destination directory under a new name, so
 * the source file is never overwritten. Settings come from the Builder.
 */
package com.galbedor.managepro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

	private float maxWidth;
	private float maxHeight;
	private int quality;
	private String destinationDirectoryPath;

	private ImageCompressor(Builder builder) {
		this.maxWidth = builder.maxWidth;
		this.maxHeight = builder.maxHeight;
		this.quality = builder.quality;
		this.destinationDirectoryPath = builder.destinationDirectoryPath;
	}

	/**
	 * Returns the compressed copy of imageFile. A failed write throws an IllegalStateException
	 * carrying the cause.
	 */
	public File compress(File imageFile) {
		// Decodes at the largest power-of-two reduction that still covers the maximum size, then
		// scales the rest of the way exactly.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
		float ratio = Math.min(1f, Math.min(maxWidth / options.outWidth, maxHeight / options.outHeight));
		int sourceWidth = options.outWidth;
		int sourceHeight = options.outHeight;
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= options.outWidth * ratio
				&& options.outHeight / (inSampleSize * 2) >= options.outHeight * ratio) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap decoded = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

		int width = Math.max(1, Math.round(sourceWidth * ratio));
		int height = Math.max(1, Math.round(sourceHeight * ratio));
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);

		File directory = new File(destinationDirectoryPath);
		directory.mkdirs();
		File target = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (scaled != decoded) {
				scaled.recycle();
			}
			decoded.recycle();
		}
		return target;
	}

	public static class Builder {
		private float maxWidth = 612f;
		private float maxHeight = 816f;
		private int quality = 80;
		private String destinationDirectoryPath;

		public Builder(Context context) {
			destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
		}

		public Builder setMaxWidth(float maxWidth) {
			this.maxWidth = maxWidth;
			return this;
		}

		public Builder setMaxHeight(float maxHeight) {
			this.maxHeight = maxHeight;
			return this;
		}

		public Builder setQuality(int quality) {
			this.quality = quality;
			return this;
		}

		public Builder setDestinationDirectory(String destinationDirectoryPath) {
			this.destinationDirectoryPath = destinationDirectoryPath;
			return this;
		}

		public ImageCompressor build() {
			return new ImageCompressor(this);
		}
	}
}
