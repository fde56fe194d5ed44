/*
 * Serializable holder of a picture's path and its showPath; path has only a getter here, showPath
 * both.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;

/**
 * 图片浏览
 */
public class ImageEntity implements Serializable {
	private String path;
	private String showPath;

	public String getPath() {
		return path;
	}

	public String getShowPath() {
		return showPath;
	}

	public void setShowPath(String showPath) {
		this.showPath = showPath;
	}
}
