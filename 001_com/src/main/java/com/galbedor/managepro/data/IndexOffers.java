/*
 * Plain mutable holder for one recommended entry: a type code, a title with its own int colour, a
 * description, an image address and a target address. Each field has a matching getter and setter;
 * nothing is checked or derived.
 */
package com.galbedor.managepro.data;

/**
 * 首页推荐
 */
public class IndexOffers {
	private int type;
	private String title;
	private int titleColor;
	private String description;
	private String imgUrl;
	private String url;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
