package com.galbedor.powerhelp.model;

/**
 * 轮播图条目: image is "type,picture url", url is "action,id" or a web address
 */
public class ShareInfo {

	private String title = "";
	private String url = "";
	private String image = "";

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
}
