/*
 * General-purpose mutable record for list entries with thirteen fields, each a plain getter and
 * setter pair with no checks or derived values. Ints default to 0 and strings to null until set,
 * so readers must cope with fields that were never filled.
 */
package com.galbedor.managepro.data;

/**
 * 通用条目
 */
public class Items {
	private int id;
	private int type;
	private String name;
	private String imgUrl;
	private String action;
	private String content;
	private String detail;
	/**
	 * endTime and time are kept as the strings they were given, never parsed, so their format is
	 * whatever the setter received.
	 */
	private String endTime;
	private String time;
	private String redirectUrl;
	/**
	 * score, state and syNum are plain ints where 0 is both the default and a possible real value,
	 * so an unset field can't be told from a zero.
	 */
	private int score;
	private int state;
	private int syNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSyNum() {
		return syNum;
	}

	public void setSyNum(int syNum) {
		this.syNum = syNum;
	}
}
