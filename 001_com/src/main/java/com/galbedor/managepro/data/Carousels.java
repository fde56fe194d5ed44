/*
 * Plain holder of a carousel entry: image and link strings that are null until set, and an int
 * type that starts at 0.
 */
package com.galbedor.managepro.data;

/**
 * 轮播图 (imgurl: "type,url")
 */
public class Carousels {
	private String imgurl;
	private String linkurl;
	private int type;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
