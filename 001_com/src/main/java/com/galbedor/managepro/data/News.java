/*
 * Mutable news entry: id, title, intro, picture address, date text and a new flag, all plain
 * getters and setters.
 */
package com.galbedor.managepro.data;

/**
 * 新闻
 */
public class News {
	private int id;
	private String title;
	private String intro;
	private String pic;
	private String date;
	/**
	 * The boolean field isNew is exposed as isNew() and setNew(), the bean naming for a boolean
	 * property called new.
	 */
	private boolean isNew;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
