// Stand-in for PictureSelector 2.x's LocalMedia: one picked file. The system picker does not
// compress, so there is never a compressed copy.
package com.luck.picture.lib.entity;

public class LocalMedia {

	private final String path;

	public LocalMedia(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getCompressPath() {
		return null;
	}

	public boolean isCompressed() {
		return false;
	}
}
